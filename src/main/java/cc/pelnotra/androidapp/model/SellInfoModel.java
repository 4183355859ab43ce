/*
 * Builds a JSON list of the cart's items, sends it as the "data" parameter of a settlement
 * request, and lets JsonParser.parseSellInfoResponse write the reply into this model through its
 * setters. Progress goes to the default EventBus as a ModelUpdateEvent of mode SELL: SEND is
 * posted once the send call returns, then SUCCESS, RESULT_ERROR or NETWORK_ERROR from the
 * listener. Coupon state is a table keyed by coupon id plus a separately stored current id, and
 * getCurrentDiscount reads one through the other. resetCouponList must run before addCoupon,
 * getCouponCount or getCouponList, because the table starts out null.
 */
package cc.pelnotra.androidapp.model;

import android.text.TextUtils;

import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.beans.Coupon;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;
import cc.pelnotra.baseframe.util.SSLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.json.JSONObject;

/**
 *商品结算
 */
public class SellInfoModel extends SingletonModel {

    /**
     * Id of the chosen coupon; null or empty makes getCurrentDiscount return 0.
     */
    private String mCurrentCouponID;
    /**
     * Stored as given and not derived from the coupon table, so it can differ from getCouponCount.
     */
    private int mCouponSize;
    /**
     * Starts as true and changes only through setShouldUseDefaultCoupon.
     */
    private boolean mShouldUseDefaultCoupon = true;
    /**
     * Null until resetCouponList is called; as a Hashtable it accepts no null ids or coupons.
     */
    private Hashtable<String, Coupon> mCouponTable;
    private String mEventDesc;
    private float mEventValue;
    private String mShipmentDesc, mRecommendID;
    private float mShipmentValue;
    /**判断是否使用优惠劵*/
    private boolean mIsOkUseCoupon;

    /**
     * 更新结算信息
     */
    public void update(final String rgn, final String uid,final String token,final ArrayList<ChartItem> chartItemArrayList) {
        // Builds the body by hand, e.g. one item with id a1 and count 2 gives
        // {"goods":[{"id":"a1","count":2,"price":<price>}]}, and an empty list gives {"goods":[]}.
        StringBuilder sb=new StringBuilder();
        sb.append("{\"goods\":[");
        for(int i=0;i<chartItemArrayList.size();i++) {
            ChartItem item = chartItemArrayList.get(i);
            sb.append("{");
            sb.append("\"id\":").append("\"").append(item.getIid()).append("\",");
            sb.append("\"count\":").append(item.getCount()).append(",");
            sb.append("\"price\":").append(item.getPrice()).append("}");
            // A comma goes only between items, so the last object is not followed by one.
            if(i<chartItemArrayList.size()-1) {
                sb.append(",");
            }
        }
        sb.append("]}");
        // Logs the whole request body at error level.
        SSLog.e(sb.toString());
        HashMap<String,String> params=new HashMap<String, String>();
        params.put("data", sb.toString());
        HttpClientWrapper.getInstance().sendSellInfoRequest(mContext, new HttpResponseListener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The parser fills this instance, and its boolean result picks SUCCESS or
                // RESULT_ERROR.
                boolean success = JsonParser.parseSellInfoResponse(response,SellInfoModel.this);
                if (success) {
                    ModelUpdateEvent event = new ModelUpdateEvent();
                    event.currentMode = ModelUpdateEvent.SELL;
                    event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
                    EventBus.getDefault().post(event);
                } else {
                    ModelUpdateEvent event = new ModelUpdateEvent();
                    event.currentMode = ModelUpdateEvent.SELL;
                    event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Transport failure: errorMsg is not passed on, only the NETWORK_ERROR status.
                ModelUpdateEvent event = new ModelUpdateEvent();
                event.currentMode = ModelUpdateEvent.SELL;
                event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
                EventBus.getDefault().post(event);
            }
        }, uid, token,rgn,params,timestamp);

        {
            // Posted after the send call returns, so subscribers can show a pending state.
            ModelUpdateEvent event = new ModelUpdateEvent();
            event.currentMode = ModelUpdateEvent.SELL;
            event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
            EventBus.getDefault().post(event);
        }
    }


    public void setAvailableCouponSize(int size) {
        mCouponSize = size;
    }

    public int getAvailableCouponSize() {
        return mCouponSize;
    }



    public void setEvent(String desc, float value) {
        mEventDesc = desc;
        mEventValue = value;
    }

    public String getEventDesc() {
        return mEventDesc;
    }

    public float getEventValue() {
        return mEventValue;
    }


    
    
    public void setShip(String shipDesc, float shipValue) {
    	mShipmentDesc = shipDesc;
        mShipmentValue = shipValue;
    }
    
    public String getShipmentDesc() {
    	return mShipmentDesc;
    }
    
    public float getShipmentValue() {
    	return mShipmentValue;
    }
    
    /**
     * Replaces the whole table and drops earlier coupons; couponCount is only the initial
     * capacity, and a negative value makes Hashtable throw IllegalArgumentException.
     */
    public void resetCouponList(int couponCount) {
        mCouponTable = new Hashtable<String, Coupon>(couponCount);
    }
    
    /**
     * A repeated id overwrites the earlier coupon, so the count does not grow.
     */
    public void addCoupon(String id, Coupon coupon) {
        mCouponTable.put(id, coupon);
    }
    
    public int getCouponCount(){
    	return mCouponTable.size();
    }
    
    public void setCurrentCoupon(String couponID) {
        mCurrentCouponID = couponID;
    }

    public String getCurrentCouponID() {
        return mCurrentCouponID;
    }

    /**
     * Returns 0 when no id is chosen or the id is not in the table; e.g. current id c1 mapped to a
     * coupon of value 5 gives 5. A NullPointerException, such as one from a table not yet created,
     * is swallowed and also gives 0.
     */
    public float getCurrentDiscount() {
    	float value = 0;
    	try{
    		if (TextUtils.isEmpty(mCurrentCouponID)) {
		        value = 0;
		    } else if (mCouponTable.containsKey(mCurrentCouponID)){
		    	value = mCouponTable.get(mCurrentCouponID).getValue();
		    }
    	}catch (NullPointerException e) {
    		
    	}
    	return value;
    }
    
    public boolean shouldUseDefaultCoupon() {
    	return mShouldUseDefaultCoupon;
    }

    public void setShouldUseDefaultCoupon(boolean value) {
    	mShouldUseDefaultCoupon = value;
    }

    /**
     * Copies the coupons into a new list, so changing the list does not touch the table; the order
     * follows Hashtable enumeration, not the order of addCoupon calls.
     */
    public ArrayList<Coupon> getCouponList(){
    	ArrayList<Coupon> list = new ArrayList<Coupon>();
    	Enumeration<Coupon> enumeration = mCouponTable.elements();
    	while (enumeration.hasMoreElements()) {
    		Coupon coupon = enumeration.nextElement();
    		list.add(coupon);
    	}
    	return list;
    }

    public void setRecommendID(String rec_id){
    	mRecommendID=rec_id;
    }
	public boolean ismIsOkUseCoupon() {
		return mIsOkUseCoupon;
	}
	public void setmIsOkUseCoupon(boolean mIsOkUseCoupon) {
		this.mIsOkUseCoupon = mIsOkUseCoupon;
	}
    
}
