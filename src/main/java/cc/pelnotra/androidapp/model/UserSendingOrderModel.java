/*
 * Loads the user's orders that are being delivered for a region, using uid and token, and
 * JsonParser.parseSendingOrderListResponse fills this model's list through clearOrders and
 * addOrder. Status goes to the default EventBus as ModelUpdateEvent of mode USE_RSENDING_DRDER:
 * SEND after the request call returns, then SUCCESS, RESULT_ERROR or NETWORK_ERROR.
 * getOrderInfoList returns the live list, so holders see each refresh as it happens.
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

/**
 *送货中的订单列表
 */
public class UserSendingOrderModel extends BaseModel {

    /**
     * Orders in the order addOrder received them; the getter exposes this same list.
     */
    private ArrayList<OrderInfo> mOrderInfoList = new ArrayList<OrderInfo>();

    public UserSendingOrderModel(Context context) {
        super(context);
    }

    /**
     * Sends rgn, uid, token and the inherited timestamp; results are reported only by events.
     */
    public void update(String rgn, final String uid, String token) {
        HttpClientWrapper.getInstance().sendSendingOrderListRequest(mContext, new HttpResponseListener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // Parser fills the order list, and its boolean picks SUCCESS or RESULT_ERROR; a
                // failed parse may leave the list partly filled.
                boolean success = JsonParser.parseSendingOrderListResponse(response, UserSendingOrderModel.this);
                if (success) {
                    ModelUpdateEvent event = new ModelUpdateEvent();
                    event.currentMode = ModelUpdateEvent.USE_RSENDING_DRDER;
                    event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
                    EventBus.getDefault().post(event);
                } else {
                    ModelUpdateEvent event = new ModelUpdateEvent();
                    event.currentMode = ModelUpdateEvent.USE_RSENDING_DRDER;
                    event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Transport failure posts NETWORK_ERROR without the message.
                ModelUpdateEvent event = new ModelUpdateEvent();
                event.currentMode = ModelUpdateEvent.USE_RSENDING_DRDER;
                event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
                EventBus.getDefault().post(event);

            }
        }, rgn, uid, token, timestamp);
        {
            // SEND is posted after sendSendingOrderListRequest returns.
            ModelUpdateEvent event = new ModelUpdateEvent();
            event.currentMode = ModelUpdateEvent.USE_RSENDING_DRDER;
            event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
            EventBus.getDefault().post(event);
        }
    }

    /**
     * addOrder only appends, so without this a second reply would add to the orders of the first.
     */
    public void clearOrders() {
        mOrderInfoList.clear();
    }

    public void addOrder(OrderInfo orderInfo) {
        mOrderInfoList.add(orderInfo);
    }

    /**
     * Returns the internal list, not a copy; changes made to it change the model.
     */
    public ArrayList<OrderInfo> getOrderInfoList() {
        return mOrderInfoList;
    }

}
