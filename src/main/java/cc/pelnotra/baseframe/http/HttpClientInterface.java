package cc.pelnotra.baseframe.http;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * HTTP client接口
 */
public interface HttpClientInterface {
    /**
     * 初始化HTTP client
     *
     * @param context Application context
     */
    public void init(Context context);

    /**
     * 用GET的方式发送JSON request
     *
     * @param url      远程服务器URL地址
     * @param listener {@link HttpResponseListener} 回调函数
     * @param tag      用以cancel request用的抬头
     * @param p        HTTP request的优先级
     * @param shouldCache 是否缓存HTTP response
     */
    public void sendJsonObjectGETRequest(String url, HttpResponseListener<JSONObject> listener,
                                         String tag, HttpRequestPriority p, boolean shouldCache);

    /**
     * 用POST的方式发送query/body为JSON格式的request
     *
     * @param url      远程服务器URL地址
     * @param obj      请求的数据
     * @param listener {@link HttpResponseListener} 回调函数
     * @param tag      用以cancel request用的抬头
     * @param p        HTTP request的优先级
     * @param shouldCache 是否缓存HTTP response
     */
    public void sendJsonObjectPOSTRequest(String url, Map<String, String> obj,
                                          HttpResponseListener<JSONObject> listener, String tag, HttpRequestPriority p, boolean shouldCache);

    /**
     * 用GET的方式发送JSON Array request
     *
     * @param url      远程服务器URL地址
     * @param listener {@link HttpResponseListener} 回调函数
     * @param tag      用以cancel request用的抬头
     * @param p        HTTP request的优先级
     * @param shouldCache 是否缓存HTTP response
     */
    public void sendJsonArrayGETRequest(String url, HttpResponseListener<JSONArray> listener,
                                        String tag, HttpRequestPriority p, boolean shouldCache);

    /**
     * 用GET的方式发送取图片的request
     *
     * @param url      远程服务器URL地址
     * @param listener {@link HttpResponseListener} 回调函数
     * @param tag      用以cancel request用的抬头
     * @param p        HTTP request的优先级
     * @param shouldCache 是否缓存HTTP response
     */
    public void sendImageGETRequest(String url, HttpResponseListener<Bitmap> listener, String tag, HttpRequestPriority p, boolean shouldCache);


    /**
     * 用GET的方式发送String request
     *
     * @param url      远程服务器URL地址
     * @param listener {@link HttpResponseListener} 回调函数
     * @param tag      用以cancel request用的抬头
     * @param p        HTTP request的优先级
     * @param shouldCache 是否缓存HTTP response
     */
    public void sendStringGETRequest(String url, HttpResponseListener<String> listener, String tag, HttpRequestPriority p, boolean shouldCache);

    /**
     * 根据Request的抬头从request queue中删除尚未执行的request
     *
     * @param tag request的抬头
     */
    public void cancelPendingRequest(String tag);

    /**
     * 删除所有request queue中的request
     */
    public void cancelPendingRequest();

    /**
     * 获取ImageLoader
     */
    public Object getImageLoader();
}
