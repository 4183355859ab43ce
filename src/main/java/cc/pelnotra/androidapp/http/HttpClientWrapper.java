/*
 * Builds and sends the app's requests to one backend through a Volley-backed HttpClientProxy, held
 * by a lazily created singleton that needs init(Context) before any send. Most senders first check
 * connectivity, showing a toast and returning with no request when offline. They then build a GET
 * URL of the form server address + "?qt=<action>", followed by action-specific values, the shared
 * device parameters from getBaseParam and the "nt" network code. POST senders instead put the same
 * data into a caller-supplied map. Each request carries one of the tag constants so cancelRequest
 * can drop pending requests by tag, and results reach callers only through the
 * HttpResponseListener they pass in.
 */
package cc.pelnotra.androidapp.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cc.pelnotra.androidapp.ApplicationManager;
import cc.pelnotra.androidapp.R;
import cc.pelnotra.baseframe.http.HttpClientProxy;
import cc.pelnotra.baseframe.http.HttpRequestPriority;
import cc.pelnotra.baseframe.http.HttpResponseListener;
import cc.pelnotra.baseframe.util.MToast;
import cc.pelnotra.baseframe.util.NetworkUtil;
import cc.pelnotra.baseframe.util.SSLog;
import cc.pelnotra.baseframe.util.SysOSAPI;

import com.android.volley.toolbox.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class HttpClientWrapper {
    /**
     * Tags are passed to the proxy with each request and used again by cancelRequest. Several
     * senders share one tag, so cancelling a tag drops every pending request that was sent with
     * it.
     */
    public static final String TYPE_TAG = "type";
    public static final String ITEM_TAG = "item";
    public static final String ITEM_LIST_TAG = "item_list";
    public static final String FETCH_CODE_TAG = "fetch";
    public static final String VERIFY_TAG = "verify";
    public static final String POST_ORDER_TAG = "post_order";
    public static final String ORDER_DETAIL_TAG = "order_detail";
    public static final String ORDER_LIST_TAG = "order_list";
    public static final String ORDERSENDING_LIST_TAG = "ordersending_list";
    public static final String ADD_ADDR_TAG = "add_addr";
    public static final String COUPON_TAG = "coupon";
    public static final String ADDR_TAG = "address";
    public static final String AREA_TAG = "area";
    public static final String APP_UPDATE_TAG = "app_update";
    public static final String EVENTS_TAG = "events";
    public static final String BANNER_TAG = "banner";
    public static final String ORDER_LOC_TAG = "order_loc";

    /**
     * SHARE_TAG and SHAREGRE_TAG hold the same string, so cancelling with either one also drops
     * pending requests from both share senders.
     */
    public static final String SHARE_TAG = "share";
    public static final String SHAREGRE_TAG = "share";
    public static final String SUBJECT_ITEM = "subject_item";
    public static final String PUSH = "push";

    public static final String SELL_INFO_TAG = "sell_info";

    public static final String FEEDBACK = "feedback";

    /**
     * Created on the first getInstance call and kept in this static field, so every caller shares
     * one proxy and one cached base-parameter string.
     */
    private static HttpClientWrapper mInstance;
    
    /**
     * Every request goes through this proxy. It is built in the constructor but needs
     * init(Context) before requests can be sent.
     */
    private HttpClientProxy mVolleyProxy;
    
    /**
     * Read once, when the singleton is built, from the system property with a fallback value.
     * getImageURL appends "high/" directly to it, so the value needs a trailing slash.
     */
    private final String IMAGE_SERVER_ADDRESS = System.getProperty("pelnotra.image.server", "http://img.service.example/");
    /**
     * GET senders append "?qt=..." directly to this value, while POST senders use it unchanged as
     * the whole URL, with every parameter sent in the body.
     */
    private final String SERVER_ADDRESS = System.getProperty("pelnotra.server", "http://api.service.example/");
    
    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private HttpClientWrapper() {
        mVolleyProxy = new HttpClientProxy(HttpClientProxy.TYPE.VOLLEY);
    }
    
    public static HttpClientWrapper getInstance() {
        if(null == mInstance) {
            mInstance = new HttpClientWrapper();
        }
        
        return mInstance;
    }
    
    /**
     * Passes the context to the proxy. This must run before the first send so the proxy can set
     * itself up.
     */
    public void init(Context context) {
        mVolleyProxy.init(context);
    }
    
    /**
     * Cached query fragment built on the first call. Once built it always starts with "&av=", so
     * it is never empty again and is not rebuilt, even if the version, OS or device id change
     * later.
     */
    private String mBaseParam;
    private String getBaseParam() {
        if (mBaseParam==null || TextUtils.isEmpty(mBaseParam)) {
            // The regex "\\." matches literal dots, so a version string "2.3.1" becomes
            // "&av=a-2-3-1".
            mBaseParam = "&av=a-"+SysOSAPI.getStrSoftWareVer().replaceAll("\\.", "-");
            mBaseParam = mBaseParam + "&sv=a-"+SysOSAPI.GetPhoneOS();
            mBaseParam = mBaseParam + "&did="+ SysOSAPI.getCuid();
        }

        return mBaseParam;
    }

    /**
     * Map form for POST bodies. It writes the same three values under "av", "sv" and "did" without
     * a leading "&", recomputes them on every call instead of using the cache, and overwrites any
     * entries with those keys already in the caller's map.
     */
    private void getBaseParam(Map<String, String> param) {
        param.put("av","a-"+SysOSAPI.getStrSoftWareVer().replaceAll("\\.", "-"));
        param.put("sv","a-"+SysOSAPI.GetPhoneOS());

        param.put("did",SysOSAPI.getCuid());
    }
    
    // Maps the current net mode to the server's "nt" code
    private String getNetworkStatus(Context context) {
        String strParam = "&nt=";
        // Several modes fold into one code. For example, mode 5 falls through with 2 and 6 to give
        // "&nt=2", and any mode not listed, such as 3, gives "&nt=0".
        int state = NetworkUtil.getCurrentNetModeInInteger(context);
        switch (state) {
            case 1:
                strParam = strParam + "1";
                break;
            case 2:
            case 5:
            case 6:
                strParam = strParam + "2";
                break;
            case 4:
            case 10:
                strParam = strParam + "4";
                break;
            case 7:
            case 8:
            case 9:
                strParam = strParam + "3";
                break;
            default:
                strParam = strParam + "0";
                break;
        }
        return strParam;
    }

    /**
     * Same mapping as the string form, but strValue starts empty, so the map gets only the digit.
     * For example, mode 8 puts "nt" → "3".
     */
    private void getNetworkStatus(Context context,Map<String, String> param) {
        String strValue = "";
        int state = NetworkUtil.getCurrentNetModeInInteger(context);
        switch (state) {
            case 1:
                strValue = strValue + "1";
                break;
            case 2:
            case 5:
            case 6:
                strValue = strValue + "2";
                break;
            case 4:
            case 10:
                strValue = strValue + "4";
                break;
            case 7:
            case 8:
            case 9:
                strValue = strValue + "3";
                break;
            default:
                strValue = strValue + "0";
                break;
        }
        param.put("nt", strValue);
    }

    /**
     * Availability is tested against the application context, while the toast is shown on the
     * passed context. When this returns false, callers return at once, so their listener gets no
     * callback of any kind.
     */
    private boolean checkNetworkAvailable(Context context) {
        boolean bNetwork = NetworkUtil.isNetworkAvailable(ApplicationManager.getContext());
        if(!bNetwork) {
            MToast.show(context, R.string.no_network_warning);
        }
        return bNetwork;
    }

    /**
     * Passes 0.0 for both coordinates, which the full overload treats as "no position", so no
     * lon/lat parameters are sent.
     */
    public void sendAreaRequest(Context context, HttpResponseListener<JSONObject> listener, long ts) {
        sendAreaRequest(context, listener, 0.0, 0.0, ts);
    }
    
    public void sendAreaRequest(Context context, HttpResponseListener<JSONObject> listener, double lon, double lat, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String localPos = "";
        // Position is added only when both coordinates are nonzero. With lon=116.4 and lat=0.0,
        // nothing is appended. Doubles print through Double.toString, so lon=116.4 and lat=39.9
        // give "&lon=116.4&lat=39.9".
        if(lon != 0.0) {
            if(lat != 0.0) {
                localPos = "&lon=" + lon + "&lat="+lat;
            }
        }
        String strTs = "&ts="+ Long.toString(ts);
        // Parameter order is action, optional position, device parameters, network code, then
        // timestamp.
        String url = SERVER_ADDRESS + "?qt=areas"+ localPos + getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url);
        mVolleyProxy.sendJsonObjectGETRequest(url,
                                              listener,
                                              AREA_TAG, HttpRequestPriority.NORMAL,false);
    }

    public void sendAppUpdateRequest(Context context, HttpResponseListener<JSONObject> listener, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=appupdate" + getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url);
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, APP_UPDATE_TAG, HttpRequestPriority.NORMAL, false);
    }

    /**
     * area_id is appended as is with no encoding. Java string concatenation turns a null into the
     * text "null".
     */
    public void sendTypeRequest(Context context, HttpResponseListener<JSONObject> listener, String area_id, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String rgn = "&rgn="+area_id;
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=types"+ rgn+ getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url);
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, TYPE_TAG, HttpRequestPriority.NORMAL, false);
    }
    
    public void sendItemRequest(Context context, HttpResponseListener<JSONObject> listener, String area_id, String type_id, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String rgn = "&rgn="+area_id;
        String type = "&type="+type_id;
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=items"+ rgn + type + getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url);
        mVolleyProxy.sendJsonObjectGETRequest(url,
                                              listener,
                                              ITEM_LIST_TAG, HttpRequestPriority.NORMAL,false);
    }
    
    /**
     * The only sender using IMMEDIATE priority; all others use NORMAL. The region comes from
     * ApplicationManager's current area, not from a parameter.
     */
    public void sendFetchCodeRequest(Context context, HttpResponseListener<JSONObject> listener, String user_id, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String uid = "&uid="+user_id;
        String rgn = "&rgn="+ ApplicationManager.getInstance().getAreaID();
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=fetchcode"+ uid+ rgn+ getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url);
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, FETCH_CODE_TAG, HttpRequestPriority.IMMEDIATE, false);
    }
    
    /**
     * The code is sent in the query string exactly as given, next to the user id and the current
     * region.
     */
    public void sendVerifyRequest(Context context, HttpResponseListener<JSONObject> listener, String user_id, String verifyCode, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String uid = "&uid="+user_id;
        String code = "&code="+ verifyCode;
        String rgn = "&rgn="+ ApplicationManager.getInstance().getAreaID();
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=verifycode"+ uid+ code + rgn+ getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url);
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, VERIFY_TAG, HttpRequestPriority.NORMAL, false);
    }
    
    /**
     * Mutates the caller's map, adding qt, uid, tkn, ts, rgn, av, sv, did and nt and overwriting
     * any same-named entries. The map must therefore be non-null and writable. Unlike the GET
     * senders, the token is never written to the log here, because only the bare server address is
     * logged.
     */
    public void postAddressRequest(Context context,
    		                       HttpResponseListener<JSONObject> listener, 
                                   String user_id,
                                   String token,
    		                       Map<String, String> param, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }

        String url = SERVER_ADDRESS;
        SSLog.e("url: " + url);
        param.put("qt","addaddr");
        param.put("uid", user_id);
        param.put("tkn", token);
        param.put("ts",  Long.toString(ts));
        param.put("rgn", ApplicationManager.getInstance().getAreaID());
        getBaseParam(param);
        getNetworkStatus(context,param);
                
        mVolleyProxy.sendJsonObjectPOSTRequest(url, param, listener, ADD_ADDR_TAG, HttpRequestPriority.NORMAL, false);
    }

    /**
     * Same POST flow as postAddressRequest, using action "beforeorder", but the region is taken
     * from the area_id argument instead of ApplicationManager.
     */
    public void sendSellInfoRequest(Context context,
                                    HttpResponseListener<JSONObject> listener,
                                    String user_id,
                                    String token,
                                    String area_id, HashMap<String, String> param, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String url = SERVER_ADDRESS;
        SSLog.e("url: " + url);
        param.put("qt","beforeorder");
        param.put("uid", user_id);
        param.put("tkn", token);
        param.put("ts",  Long.toString(ts));
        param.put("rgn", area_id);
        getBaseParam(param);
        getNetworkStatus(context, param);

        mVolleyProxy.sendJsonObjectPOSTRequest(url, param, listener, SELL_INFO_TAG, HttpRequestPriority.NORMAL, false);
    }

    /**
     * String.replace swaps every "&tkn=<token>" fragment for "&tkn=***" in the logged copy only.
     * The URL actually sent keeps the real token.
     */
    public void sendCouponRequest(Context context, HttpResponseListener<JSONObject> listener, String user_id, String token, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String uid = "&uid="+user_id;
        String tnk = "&tkn="+ token;
        String rgn = "&rgn="+ ApplicationManager.getInstance().getAreaID();
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=coupons"+ uid+ tnk + rgn + getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url.replace(tnk, "&tkn=***"));
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, COUPON_TAG, HttpRequestPriority.NORMAL, false);
    }
    
    /**
     * Asks about one item by id, with user, token and current region. The response is tagged
     * ITEM_TAG, not ITEM_LIST_TAG.
     */
    public void sendItemCheckRequest(Context context, HttpResponseListener<JSONObject> listener, String user_id, String token, String iid, long ts){
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String uid = "&uid="+user_id;
        String tnk = "&tkn="+ token;
        String item_id = "&id="+iid;
        String rgn = "&rgn="+ ApplicationManager.getInstance().getAreaID();
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=item"+ uid+ tnk + item_id + rgn + getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url.replace(tnk, "&tkn=***"));
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, ITEM_TAG, HttpRequestPriority.NORMAL, false);
    }
    
    /**
     * POST with action "order". The caller's HashMap is filled with the same key set as
     * postAddressRequest before it is handed to the proxy.
     */
    public void sendOrderRequest(Context context,
    		                     HttpResponseListener<JSONObject> listener, 
                                 String user_id,
                                 String token,
                                 HashMap<String, String> param, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String url = SERVER_ADDRESS;
        SSLog.e("url: " + url);
        param.put("qt","order");
        param.put("uid", user_id);
        param.put("tkn", token);
        param.put("ts", Long.toString(ts));
        param.put("rgn", ApplicationManager.getInstance().getAreaID());
        getBaseParam(param);
        getNetworkStatus(context,param);

        mVolleyProxy.sendJsonObjectPOSTRequest(url, param, listener, POST_ORDER_TAG, HttpRequestPriority.NORMAL, false);
    }
    
    /**
     * GET with action "getaddr". It uses the current region from ApplicationManager and masks the
     * token in the log.
     */
    public void sendGetAddressRequest(Context context, HttpResponseListener<JSONObject> listener, String user_id, String token, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String uid = "&uid="+user_id;
        String tnk = "&tkn="+ token;
        String rgn = "&rgn="+ ApplicationManager.getInstance().getAreaID();
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=getaddr"+ uid+ tnk + rgn+ getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url.replace(tnk, "&tkn=***"));
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, ADDR_TAG, HttpRequestPriority.NORMAL, false);
    }
    
    /**
     * Skips checkNetworkAvailable, so the request reaches the proxy even when offline and no toast
     * is shown.
     */
    public void sendEventsRequest(Context context, HttpResponseListener<JSONObject> listener, long ts) {
        String rgn = "&rgn="+ ApplicationManager.getInstance().getAreaID();
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=events"+ rgn+ getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url);
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, EVENTS_TAG, HttpRequestPriority.NORMAL, false);
    }

    /**
     * Also skips the connectivity check. The paging values "from" and "count" come after the
     * timestamp. For example, from "0" and count 20 add "&from=0&count=20". The region comes from
     * rgn_id rather than ApplicationManager.
     */
    public void sendOrderListRequest(Context context, HttpResponseListener<JSONObject> listener, String rgn_id, String uid_id, String token, long ts,String from,int count) {
        String uid = "&uid="+uid_id;
        String tnk = "&tkn="+ token;
        String rgn = "&rgn="+rgn_id;
        String strTs = "&ts="+ Long.toString(ts);
        String fr = "&from="+ from;
        String co = "&count="+ count;
        String url = SERVER_ADDRESS + "?qt=orderlist"+ uid+ tnk + rgn + getBaseParam() + getNetworkStatus(context) + strTs+fr+co;
        SSLog.e("url: " + url.replace(tnk, "&tkn=***"));
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, ORDER_LIST_TAG, HttpRequestPriority.NORMAL, false);
    }

    /**
     * Uses action "ordernow" but shares ORDER_LIST_TAG with sendOrderListRequest, so cancelling
     * that tag drops both kinds of request. It also skips the connectivity check.
     */
    public void sendSendingOrderListRequest(Context context, HttpResponseListener<JSONObject> listener, String rgn_id, String uid_id, String token, long ts) {
        String uid = "&uid="+uid_id;
        String tnk = "&tkn="+ token;
        String rgn = "&rgn="+rgn_id;
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=ordernow"+ uid+ tnk + rgn + getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url.replace(tnk, "&tkn=***"));
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, ORDER_LIST_TAG, HttpRequestPriority.NORMAL, false);
    }
    /**
     * Identifies the order by "orderid" and sends no region parameter. Like the two list senders
     * before it, it does not check connectivity.
     */
    public void sendOrderDetailRequest(Context context, HttpResponseListener<JSONObject> listener, String oid, String uid_id, String token, long ts) {
        String uid = "&uid="+uid_id;
        String tnk = "&tkn="+ token;
        String order_id = "&orderid="+oid;
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=orderinfo"+ uid+ tnk + order_id + getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url.replace(tnk, "&tkn=***"));
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, ORDER_DETAIL_TAG, HttpRequestPriority.NORMAL, false);
    }

    

    
    /**
     * Region-scoped GET with action "bottombanner". The response is tagged BANNER_TAG.
     */
    public void sendBannerRequest(Context context, HttpResponseListener<JSONObject> listener, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String rgn = "&rgn="+ ApplicationManager.getInstance().getAreaID();
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=bottombanner"+ rgn+ getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url);
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, BANNER_TAG, HttpRequestPriority.NORMAL, false);
    }
    
    /**
     * Sends both the current region and the order id. The token is masked only in the logged copy.
     */
    public void sendOrderLocRequest(Context context, HttpResponseListener<JSONObject> listener, String user_id, String token, String orderID, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String uid = "&uid="+user_id;
        String tnk = "&tkn="+ token;
        String rgn = "&rgn="+ ApplicationManager.getInstance().getAreaID();
        String orderid = "&orderid=" + orderID;
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=orderloc"+ uid+ tnk + rgn + orderid+ getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url.replace(tnk, "&tkn=***"));
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, ORDER_LOC_TAG, HttpRequestPriority.NORMAL, false);
    }
    
    /**
     * sendShareRequest and sendShareGRERequest differ only in their action, "sharetpl" versus
     * "ordersharetpl". Both use the tag "share".
     */
    public void sendShareRequest(Context context, HttpResponseListener<JSONObject> listener, String user_id,String token, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String uid = "&uid="+user_id;
        String tnk = "&tkn="+ token;
        String rgn = "&rgn="+ ApplicationManager.getInstance().getAreaID();
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=sharetpl"+ uid+ tnk + rgn+ getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url.replace(tnk, "&tkn=***"));
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, SHARE_TAG, HttpRequestPriority.NORMAL, false);
    }
    
    public void sendShareGRERequest(Context context, HttpResponseListener<JSONObject> listener, String user_id,String token, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String uid = "&uid="+user_id;
        String tnk = "&tkn="+ token;
        String rgn = "&rgn="+ ApplicationManager.getInstance().getAreaID();
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=ordersharetpl"+ uid+ tnk + rgn+ getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url.replace(tnk, "&tkn=***"));
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, SHARE_TAG, HttpRequestPriority.NORMAL, false);
    }
    
    /**
     * Cancels through the proxy every pending request sent with this tag. Requests already
     * finished are not affected.
     */
    public void cancelRequest(String tag) {
        mVolleyProxy.cancelPendingRequest(tag);
    }
    
    /**
     * Casts the proxy's loader to Volley's ImageLoader. Java throws ClassCastException if the
     * proxy returns some other type.
     */
    public ImageLoader getVolleyImageLoader() {
        return (ImageLoader) mVolleyProxy.getImageLoader();
    }
    
    /**
     * Relative paths get the image server plus "high/". For example, "a/b.jpg" gives
     * IMAGE_SERVER_ADDRESS + "high/a/b.jpg". Nothing checks whether url is already absolute.
     */
    public String getImageURL(String url) {
        return IMAGE_SERVER_ADDRESS + "high/" + url;
    }
    /**
     * Sends action "subjects" for the given area. It is tagged SUBJECT_ITEM, unlike
     * sendsubjectItemRequest, which is tagged ITEM_LIST_TAG.
     */
    public void getSubjectItemRequest(Context context, HttpResponseListener<JSONObject> listener, String area_id, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String rgn = "&rgn="+area_id;
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=subjects"+ rgn+ getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url);
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, SUBJECT_ITEM, HttpRequestPriority.NORMAL, false);
    }
    /**
     * Sends to a full URL supplied by the caller instead of SERVER_ADDRESS. Only "&did=" with the
     * Android id is appended, so mDataUrl must already contain a query string. No av/sv or nt
     * parameters are added.
     */
    public void sendsubjectItemRequest(Context context,
                                HttpResponseListener<JSONObject> listener,
                                        String mDataUrl,long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        // Here did is the Android id, whereas getBaseParam uses getCuid for the same parameter
        // name.
        String url = mDataUrl+ "&did=" + SysOSAPI.GetAndroidId();
        System.out.println("url"+url);
        mVolleyProxy.sendJsonObjectGETRequest(url,
                                        listener,
                                        ITEM_LIST_TAG, HttpRequestPriority.NORMAL,false);
    }

    /**
     * Registers a push id under action "pushregist". It is tagged ITEM_LIST_TAG, so cancelling
     * item-list requests drops it too.
     */
    public void sendpushRequest(Context context, HttpResponseListener<JSONObject> listener, String uid, String token, String pushid, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String uid_id = "&uid="+uid;
        String tnk = "&tkn="+token;
        String push_id = "&pushid="+pushid;
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=pushregist"+ uid_id+ tnk + push_id+ getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url.replace(tnk, "&tkn=***"));
        System.out.println("aaaaaaaaa"+url.replace(tnk, "&tkn=***"));
        mVolleyProxy.sendJsonObjectGETRequest(url,
                listener,
                ITEM_LIST_TAG, HttpRequestPriority.NORMAL,false);
    }

    public void sendFeedbackRequest(Context context, HttpResponseListener<JSONObject> listener, String area_id,
                                    String uid, String token, String data, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String rgn = "&rgn="+area_id;
        String uid_id = "&uid="+uid;
        String tnk = "&tkn="+token;
        // Uri.encode percent-encodes only the feedback text, so "a b&c" becomes "a%20b%26c" and
        // cannot break the query. The other values are appended without encoding.
        String realdata = "&data="+Uri.encode(data);
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=feedback"+rgn+ uid_id+ tnk + realdata+ getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url.replace(tnk, "&tkn=***"));
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, FEEDBACK, HttpRequestPriority.NORMAL, false);
    }

    /**
     * Sends action "statuscheck" under the FEEDBACK tag, so cancelRequest(FEEDBACK) drops pending
     * status checks as well as pending feedback.
     */
    public void sendStatusCheckRequest(Context context, HttpResponseListener<JSONObject> listener, String uid, String token, long ts) {
        if(!checkNetworkAvailable(context)) {
            return;
        }
        String uid_id = "&uid="+uid;
        String tnk = "&tkn="+token;
        String strTs = "&ts="+ Long.toString(ts);
        String url = SERVER_ADDRESS + "?qt=statuscheck"+ uid_id+ tnk+ getBaseParam() + getNetworkStatus(context) + strTs;
        SSLog.e("url: " + url.replace(tnk, "&tkn=***"));
        mVolleyProxy.sendJsonObjectGETRequest(url, listener, FEEDBACK, HttpRequestPriority.NORMAL, false);
    }
}
