/*
 * Keeps the details of one order, filled by JsonParser.parseOrderDetailResponse from a single
 * detail request. update sends the request with order id, uid and token, and reports progress
 * through ModelUpdateEvent posts tagged ORDER_DETAIL. The remaining members are setters the parser
 * can call and getters for the screen. Numbers stay 0 and strings null until set, so reading them
 * before a SUCCESS event gives those defaults. getTotalCost is the only derived value.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.beans.ChartItem;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class OrderDetailModel extends BaseModel {
	private String mOrderTime;
	private String mAddr;
	private String mName;
	private String mPhone;
	private float mGoodPrice;
	private float mDiscount;
	private float mShipment;
	/**
	 * Goods of the order. clearGoodList and addGood change this list in place, and getGoodsList
	 * returns the list itself.
	 */
	private ArrayList<ChartItem> mGoodsList = new ArrayList<ChartItem>();
	private float mCoupon;
	private String mStatusDes;
	private float mRealCost;
	private int mPayMethod;
    /**
     * Set through setStatusCode, kept beside the text in mStatusDes.
     */
    private int statusCode;
	public OrderDetailModel(Context context) {
		super(context);
	}

	// status: 0 request sent, 1 network error, 2 parse failed, 3 parsed
	public void update(String oid, String uid, String token) {
		// The SEND event below is posted as soon as this call returns. The response later produces
		// SUCCESS or RESULT_ERROR, and a transport failure produces NETWORK_ERROR.
		HttpClientWrapper.getInstance().sendOrderDetailRequest(mContext,
				new HttpResponseListener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						boolean _result = JsonParser
								.parseOrderDetailResponse(result,
										OrderDetailModel.this);
						if (_result) {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.ORDER_DETAIL;
							event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
							EventBus.getDefault().post(event);
						} else {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.ORDER_DETAIL;
							event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
							EventBus.getDefault().post(event);
						}
					}

					@Override
					public void onError(String errorMsg) {
						ModelUpdateEvent event = new ModelUpdateEvent();
						event.currentMode = ModelUpdateEvent.ORDER_DETAIL;
						event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
						EventBus.getDefault().post(event);
					}
				}, oid, uid, token, timestamp);

		ModelUpdateEvent event = new ModelUpdateEvent();
		event.currentMode = ModelUpdateEvent.ORDER_DETAIL;
		event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(event);

	}

	public void setPayMethod(int pay) {
		mPayMethod = pay;
	}

	public int getPayMethod() {
		return mPayMethod;
	}

	public void setRealCost(float cost) {
		mRealCost = cost;
	}

	/**
	 * Computed as mRealCost minus mCoupon plus mDiscount and mShipment; mGoodPrice is not part of
	 * it. Example: real cost 100, coupon 10, discount 5 and shipment 8 give 100 - 10 + 5 + 8 =
	 * 103. This is float arithmetic, so fractional amounts can carry small rounding errors.
	 */
	public float getTotalCost() {
		return mRealCost - mCoupon + mDiscount + mShipment;
	}

	public void setOrderTime(String ordertime) {
		mOrderTime = ordertime;
	}

	public String getOrderTime() {
		return mOrderTime;
	}

	public void setAddr(String addr) {
		mAddr = addr;
	}

	public String getAddr() {
		return mAddr;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public void setPhone(String phone) {
		mPhone = phone;
	}

	public String getPhone() {
		return mPhone;
	}

	/**
	 * Stored apart from the total and not read by getTotalCost.
	 */
	public void setGoodPrice(float price) {
		mGoodPrice = price;
	}

	public float getGoodPrice() {
		return mGoodPrice;
	}

	public void setDiscountAmount(float discount) {
		mDiscount = discount;
	}

	public float getDiscount() {
		return mDiscount;
	}

	public void setShipment(float shipment) {
		mShipment = shipment;
	}

	public float getShipment() {
		return mShipment;
	}

	public void clearGoodList() {
		mGoodsList.clear();
	}

	public void addGood(ChartItem item) {
		mGoodsList.add(item);
	}

	public ArrayList<ChartItem> getGoodsList() {
		return mGoodsList;
	}

	public void setStatusText(String statusDes) {
		mStatusDes = statusDes;
	}

	public String getStatusDes() {
		return mStatusDes;
	}

	public void setCouponAmount(float coupon) {
		mCoupon = coupon;
	}

	public float getCouponAmount() {
		return mCoupon;
	}

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
