/*
 * Holds the map positions of an order's receiver and sender and an expected time as an int. All
 * three are refreshed by one request keyed on uid, token and order id.
 * JsonParser.parseOrderLocResponse fills the fields through the setters. The outcome is posted as
 * ModelUpdateEvent tagged ORDER_LOC: SEND right after the request is issued, then SUCCESS,
 * RESULT_ERROR or NETWORK_ERROR.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import com.baidu.mapapi.model.LatLng;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class OrderLocModel extends BaseModel {
	/**
	 * Baidu map coordinates. Both points stay null until something sets them, so readers must
	 * check for null.
	 */
	private LatLng mReceiver;
	private LatLng mSender;
	/**
	 * Holds whatever int the setter receives; it is 0 until set.
	 */
	private int mExpectTime;

	public OrderLocModel(Context context) {
		super(context);

	}

	// status: 0 request sent, 1 network error, 2 parse failed, 3 parsed
	public void update(String uid, String token, String orderID) {
		HttpClientWrapper.getInstance().sendOrderLocRequest(mContext,
				new HttpResponseListener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						boolean _result = JsonParser.parseOrderLocResponse(
								result, OrderLocModel.this);
						if (_result) {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.ORDER_LOC;
							event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
							EventBus.getDefault().post(event);
						} else {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.ORDER_LOC;
							event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
							EventBus.getDefault().post(event);
						}
					}

					@Override
					public void onError(String errorMsg) {
						ModelUpdateEvent event = new ModelUpdateEvent();
						event.currentMode = ModelUpdateEvent.ORDER_LOC;
						event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
						EventBus.getDefault().post(event);
					}
				}, uid, token, orderID, timestamp);

		ModelUpdateEvent event = new ModelUpdateEvent();
		event.currentMode = ModelUpdateEvent.ORDER_LOC;
		event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(event);
	}

	public LatLng getReceiver() {
		return mReceiver;
	}

	public void setReceiver(LatLng mReceiver) {
		this.mReceiver = mReceiver;
	}

	public LatLng getSender() {
		return mSender;
	}

	public void setSender(LatLng mSender) {
		this.mSender = mSender;
	}

	public void setExpectTime(int expect) {
		mExpectTime = expect;
	}

	public int getExpectTime() {
		return mExpectTime;
	}
}
