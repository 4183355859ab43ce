/*
 * Keeps a user's orders, fetched page by page with sendOrderListRequest. update and load send the
 * same request with the same arguments, and both pass the response to
 * JsonParser.parseOrderListResponse with this model. They differ only in currentMode: ORDER_LIST
 * for update and LOADMORE for load, so a subscriber can tell a refresh from a next-page fetch.
 * from and count choose the slice of orders passed to the server.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.beans.OrderInfo;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderListModel extends BaseModel {
	/**
	 * Package-visible, and getOrderInfoList returns it directly. Whether a response replaces or
	 * extends it depends on which of clearOrders and addOrder the parser calls.
	 */
	ArrayList<OrderInfo> mOrderInfoList = new ArrayList<OrderInfo>();

	public OrderListModel(Context context) {
		super(context);

	}

	// status: 0 request sent, 1 network error, 2 parse failed, 3 parsed
	public void update(String rgn, String uid, String token, String from,
			int count) {
		// The SEND event after this call is posted once the request is handed off, before any
		// response.
		HttpClientWrapper.getInstance().sendOrderListRequest(mContext,
				new HttpResponseListener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						boolean _result = JsonParser.parseOrderListResponse(
								result, OrderListModel.this);
						if (_result) {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.ORDER_LIST;
							event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
							EventBus.getDefault().post(event);
						} else {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.ORDER_LIST;
							event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
							EventBus.getDefault().post(event);
						}
					}

					@Override
					public void onError(String errorMsg) {
						ModelUpdateEvent event = new ModelUpdateEvent();
						event.currentMode = ModelUpdateEvent.ORDER_LIST;
						event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
						EventBus.getDefault().post(event);
					}
				}, rgn, uid, token, timestamp, from, count);

		ModelUpdateEvent event = new ModelUpdateEvent();
		event.currentMode = ModelUpdateEvent.ORDER_LIST;
		event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(event);
	}

	/**
	 * Sends the same request as update; only the LOADMORE tag on every event is different.
	 */
	public void load(String rgn, String uid, String token, String from,
			int count) {
		HttpClientWrapper.getInstance().sendOrderListRequest(mContext,
				new HttpResponseListener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						boolean _result = JsonParser.parseOrderListResponse(
								result, OrderListModel.this);
						if (_result) {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.LOADMORE;
							event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
							EventBus.getDefault().post(event);
						} else {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.LOADMORE;
							event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
							EventBus.getDefault().post(event);
						}
					}

					@Override
					public void onError(String errorMsg) {
						ModelUpdateEvent event = new ModelUpdateEvent();
						event.currentMode = ModelUpdateEvent.LOADMORE;
						event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
						EventBus.getDefault().post(event);
					}
				}, rgn, uid, token, timestamp, from, count);

		ModelUpdateEvent event = new ModelUpdateEvent();
		event.currentMode = ModelUpdateEvent.LOADMORE;
		event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(event);
	}

	public void clearOrders() {
		mOrderInfoList.clear();
	}

	public void addOrder(OrderInfo orderInfo) {
		mOrderInfoList.add(orderInfo);
	}

	public ArrayList<OrderInfo> getOrderInfoList() {
		return mOrderInfoList;
	}
}
