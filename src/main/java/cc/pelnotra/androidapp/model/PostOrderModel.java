/*
 * Submits an order built from cart items and reports the result through ModelUpdateEvent posts
 * tagged POST_ORDER. The public postOrder stores all inputs in fields, records an id-to-price map
 * of the items, and then calls the private postOrder. That method builds the order JSON by hand
 * from those fields and sends it under the key "data" together with uid and token.
 * JsonParser.parseOrderResponse reads the reply and receives this model, which offers setOrderID.
 * checkPrice sends one item-check request per cart item, each with its own ITEM_CHECK events.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;
import android.text.TextUtils;

import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class PostOrderModel extends BaseModel {

	private String mAddrID;
	private String mUuid;
	private int mPayMethod;
	private String mCouponID;
	/**
	 * Kept by reference, not copied. The private postOrder reads it later to build the goods
	 * array.
	 */
	ArrayList<ChartItem> mItemList;
	String mToken;
	String mUid;

	/**
	 * Cleared and refilled on every public postOrder call. A duplicate item id keeps the price of
	 * its last occurrence.
	 */
	HashMap<String, Float> mItemPriceMap = new HashMap<String, Float>();
	private String mOrderID;

	public PostOrderModel(Context context) {
		super(context);
	}

	/**
	 * itemList must not be null, because its size is read at once. All fields are assigned first
	 * because the private postOrder reads them instead of taking parameters.
	 */
	public void postOrder(String uid, String token, String addrID,
			String couponID, int payMethod, String uuid,
			ArrayList<ChartItem> itemList) {
		mUid = uid;
		mToken = token;
		mAddrID = addrID;
		mCouponID = couponID;
		mPayMethod = payMethod;
		mUuid = uuid;
		mItemList = itemList;

		mItemPriceMap.clear();
		//1.将取得的商品-价格映射关系存储为Map
		for (int i = 0; i < itemList.size(); i++) {
			ChartItem item = itemList.get(i);
			mItemPriceMap.put(item.getIid(), item.getPrice());
		}
		// 2,直接提交订单
		postOrder();
	}

	// status: 0 request sent, 1 network error, 2 parse failed, 3 parsed
	private void postOrder() {
		// Builds the body as text. With address A1, pay 1, commit id U, coupon C and one item 7 at
		// price 2.5 with count 3, the result is
		// {"addrid":"A1","pay":1,"commitid":"U","coupon":"C","goods":[{"id":"7","price":2.5,"count":3}]}.
		StringBuilder orderDataBuilder = new StringBuilder();
		orderDataBuilder.append("{");
		orderDataBuilder.append("\"addrid\":").append("\"").append(mAddrID)
				.append("\",");
		orderDataBuilder.append("\"pay\":").append(mPayMethod).append(",");
		orderDataBuilder.append("\"commitid\":").append("\"").append(mUuid)
				.append("\",");

		// The coupon key is left out entirely when the coupon id is null or empty. The comma each
		// key writes is always followed by the goods key, so the JSON stays well formed either
		// way.
		if (!TextUtils.isEmpty(mCouponID))
			orderDataBuilder.append("\"coupon\":").append("\"")
					.append(mCouponID).append("\",");
		orderDataBuilder.append("\"goods\":").append("[");

		for (int i = 0; i < mItemList.size(); i++) {
			ChartItem item = mItemList.get(i);
			orderDataBuilder.append("{").append("\"id\":").append("\"")
					.append(item.getIid()).append("\",");
			orderDataBuilder.append("\"price\":")
					.append(item.getPrice()).append(",");
			orderDataBuilder.append("\"count\":").append(item.getCount())
					.append("}");
			// A comma goes only between items, never after the last one. An empty list yields
			// "goods":[].
			if (i < mItemList.size() - 1)
				orderDataBuilder.append(",");
		}
		orderDataBuilder.append("]");
		orderDataBuilder.append("}");

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("data",orderDataBuilder.toString());

		// The SEND event below follows as soon as the request is handed off.
		HttpClientWrapper.getInstance().sendOrderRequest(mContext,
				new HttpResponseListener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						boolean _result = JsonParser.parseOrderResponse(result,
								PostOrderModel.this);
						if (_result) {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.POST_ORDER;
							event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
							EventBus.getDefault().post(event);
						} else {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.POST_ORDER;
							event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
							EventBus.getDefault().post(event);
						}
					}

					@Override
					public void onError(String errorMsg) {
						ModelUpdateEvent event = new ModelUpdateEvent();
						event.currentMode = ModelUpdateEvent.POST_ORDER;
						event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
						EventBus.getDefault().post(event);
					}
				}, mUid, mToken, params, timestamp);

		ModelUpdateEvent event = new ModelUpdateEvent();
		event.currentMode = ModelUpdateEvent.POST_ORDER;
		event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(event);
	}

	/**
	 * Sends one request per item. A subscriber therefore sees one SEND event per item, and later
	 * one result event for each item's reply.
	 */
	private void checkPrice() {
		for (int i = 0; i < mItemList.size(); i++) {
			final ChartItem item = mItemList.get(i);

			HttpClientWrapper.getInstance().sendItemCheckRequest(mContext,
					new HttpResponseListener<JSONObject>() {

						@Override
						public void onResponse(JSONObject result) {
							boolean _result = JsonParser
									.parseItemCheckResponse(result,
											PostOrderModel.this);
							if (_result) {
								ModelUpdateEvent event = new ModelUpdateEvent();
								event.currentMode = ModelUpdateEvent.ITEM_CHECK;
								event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
								EventBus.getDefault().post(event);
							} else {
								ModelUpdateEvent event = new ModelUpdateEvent();
								event.currentMode = ModelUpdateEvent.ITEM_CHECK;
								event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
								EventBus.getDefault().post(event);
							}
						}

						@Override
						public void onError(String errorMsg) {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.ITEM_CHECK;
							event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
							EventBus.getDefault().post(event);
						}
					}, mUid, mToken, item.getIid(), timestamp);

			ModelUpdateEvent event = new ModelUpdateEvent();
			event.currentMode = ModelUpdateEvent.ITEM_CHECK;
			event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
			EventBus.getDefault().post(event);
		}
	}

	public String getOrderID() {
		return mOrderID;
	}

	public void setOrderID(String mOrderID) {
		this.mOrderID = mOrderID;
	}
}
