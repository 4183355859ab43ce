/*
 * Tracks the user's coupons keyed by coupon ID, and which coupon is chosen for the order. update()
 * requests the coupons and gives this model to JsonParser.parseCouponResponse, which can fill the
 * table through addCoupon and clearCouponList. getCurrentDiscount looks up the chosen ID in that
 * table. COUPON events report SEND right after dispatch, then SUCCESS, RESULT_ERROR or
 * NETWORK_ERROR.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;
import android.text.TextUtils;

import cc.pelnotra.androidapp.beans.Coupon;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import org.json.JSONObject;

public class CouponModel extends BaseModel{

	/**
	 * Hashtable rejects a coupon with a null ID, and a repeated ID replaces the earlier coupon.
	 */
	Hashtable<String, Coupon> mCouponTable;
	private String mCurrentCouponID;
	
	public CouponModel(Context context) {
		super(context);
		mCouponTable = new Hashtable<>();
	}
	
	public void update(String uid, String token) {
		// The table is not cleared here, so earlier coupons remain unless the response handling
		// clears them.
		HttpClientWrapper.getInstance().sendCouponRequest(mContext, new HttpResponseListener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				if (JsonParser.parseCouponResponse(response, CouponModel.this)) {
					ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
					modelUpdateEvent.currentMode = ModelUpdateEvent.COUPON;
					modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
					EventBus.getDefault().post(modelUpdateEvent);
				} else {
					ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
					modelUpdateEvent.currentMode = ModelUpdateEvent.COUPON;
					modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
					EventBus.getDefault().post(modelUpdateEvent);
				}
			}
			
			@Override
			public void onError(String error) {
				ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
				modelUpdateEvent.currentMode = ModelUpdateEvent.COUPON;
				modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
				EventBus.getDefault().post(modelUpdateEvent);
			}
		}, uid, token, timestamp);
		
		ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
		modelUpdateEvent.currentMode = ModelUpdateEvent.COUPON;
		modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(modelUpdateEvent);
	}
	
	
	/**
	 * Builds a new list on each call; its order follows Hashtable enumeration, not the order in
	 * which coupons were added.
	 */
	public ArrayList<Coupon> getCouponList() {
		ArrayList<Coupon> couponList = new ArrayList<>();
		Enumeration<Coupon> enumeration = mCouponTable.elements();
		while (enumeration.hasMoreElements()) {
			couponList.add(enumeration.nextElement());
		}
		return couponList;
	}
	
	public void clearCouponList() {
		mCouponTable.clear();
	}
	
	public void addCoupon(Coupon coupon) {
		mCouponTable.put(coupon.getId(), coupon);
	}
	
	public Coupon getCoupon(String id) {
		return mCouponTable.get(id);
	}
	
	public int getCouponCount() {
		return mCouponTable.size();
	}
	
	public void setCurrentCoupon(String cid) {
		mCurrentCouponID = cid;
	}
	
	/**
	 * Returns 0 when no coupon is chosen (null or empty ID). Otherwise the chosen ID must be in
	 * the table, because a missing entry makes get return null and getValue throw.
	 */
	public float getCurrentDiscount() {
		if (TextUtils.isEmpty(mCurrentCouponID)) {
			return 0;
		} else {
			return mCouponTable.get(mCurrentCouponID).getValue();
		}
	}
}
