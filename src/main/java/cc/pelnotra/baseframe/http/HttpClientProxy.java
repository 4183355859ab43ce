/*
 * Wraps one concrete HTTP client, chosen by TYPE at construction, and forwards every call to it
 * once init has run. The constructor creates the delegate, and init initialises it and records
 * success. Each request, cancel or image-loader call checks that flag first and otherwise throws a
 * RuntimeException carrying ERROR_MSG, so init must be called once before anything else.
 */
package cc.pelnotra.baseframe.http;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpClientProxy implements HttpClientInterface {
    private final String ERROR_MSG = "HTTP client is not initialise!";
    private boolean mIsInitialized;

    public static enum TYPE {
        VOLLEY,
    }

    private HttpClientInterface mInstance;

    /**
     * Picks the delegate: VOLLEY builds a VolleyHttpClient, while the default branch leaves
     * mInstance unset, so nothing is forwarded anywhere until a known type is given.
     */
    public HttpClientProxy(TYPE type) {
        switch (type) {
            case VOLLEY:
                mInstance = new VolleyHttpClient();
                break;
            default:
                break;
        }
    }

    @Override
    public void init(Context context) {
        // The flag is set only after the delegate's init returns, so if that call throws, the
        // proxy stays uninitialised and later calls keep failing fast.
        mInstance.init(context);

        mIsInitialized = true;
    }

    @Override
    public void sendJsonObjectGETRequest(String url, HttpResponseListener<JSONObject> listener, String tag, HttpRequestPriority p, boolean shouldCache) {
        // The same guard opens every forwarding method, so no call reaches a delegate whose
        // request queue has not yet been created.
        if (!mIsInitialized) {
            throw new RuntimeException(ERROR_MSG);
        }
        mInstance.sendJsonObjectGETRequest(url, listener, tag, p, shouldCache);
    }

    @Override
    public void sendJsonObjectPOSTRequest(String url, Map<String, String> obj, HttpResponseListener<JSONObject> listener, String tag, HttpRequestPriority p, boolean shouldCache) {
        if (!mIsInitialized) {
            throw new RuntimeException(ERROR_MSG);
        }
        mInstance.sendJsonObjectPOSTRequest(url, obj, listener, tag, p, shouldCache);
    }

    @Override
    public void sendJsonArrayGETRequest(String url, HttpResponseListener<JSONArray> listener, String tag, HttpRequestPriority p, boolean shouldCache) {
        if (!mIsInitialized) {
            throw new RuntimeException(ERROR_MSG);
        }
        mInstance.sendJsonArrayGETRequest(url, listener, tag, p, shouldCache);
    }

    @Override
    public void sendImageGETRequest(String url, HttpResponseListener<Bitmap> listener, String tag, HttpRequestPriority p, boolean shouldCache) {
        if (!mIsInitialized) {
            throw new RuntimeException(ERROR_MSG);
        }
        mInstance.sendImageGETRequest(url, listener, tag, p, shouldCache);
    }

    @Override
    public void sendStringGETRequest(String url, HttpResponseListener<String> listener, String tag, HttpRequestPriority p, boolean shouldCache) {
        if (!mIsInitialized) {
            throw new RuntimeException(ERROR_MSG);
        }
        mInstance.sendStringGETRequest(url, listener, tag, p, shouldCache);
    }

    @Override
    public void cancelPendingRequest(String tag) {
        if (!mIsInitialized) {
            throw new RuntimeException(ERROR_MSG);
        }
        mInstance.cancelPendingRequest(tag);
    }

    @Override
    public void cancelPendingRequest() {
        if (!mIsInitialized) {
            throw new RuntimeException(ERROR_MSG);
        }
        mInstance.cancelPendingRequest();
    }

    @Override
    public Object getImageLoader() {
        if (!mIsInitialized) {
            throw new RuntimeException(ERROR_MSG);
        }
        return mInstance.getImageLoader();
    }

    /**
     * Lets callers test readiness before calling, instead of catching the RuntimeException the
     * other methods throw.
     */
    public boolean isInitialized() {
        return mIsInitialized;
    }
}
