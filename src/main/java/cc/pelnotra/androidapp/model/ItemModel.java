/*
 * Holds an item list and refreshes it over HTTP. Both request methods pass the response to
 * JsonParser.parseItemResponse along with this model, so the parser fills the same mItemList
 * whichever request was made. Results reach the UI only as ModelUpdateEvent posts on the default
 * EventBus. The two methods differ only in the request they send and in currentMode (ITEM or
 * SUBJECT_ITEM), which is how subscribers tell them apart. mContext and timestamp come from
 * BaseModel.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.beans.ItemInfo;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class ItemModel extends BaseModel {
	/**
	 * Shared by both requests. getItemList hands out this same instance, so callers see later
	 * clears and additions.
	 */
	private ArrayList<ItemInfo> mItemList = new ArrayList<ItemInfo>();

	public ItemModel(Context context) {
		super(context);
	}

	// status: 0 request sent, 1 network error, 2 parse failed, 3 parsed
	public void update(String rgn, String type) {
		// The SEND event below is posted as soon as this call returns, not when the response
		// arrives. The listener posts the later SUCCESS, RESULT_ERROR or NETWORK_ERROR event.
		HttpClientWrapper.getInstance().sendItemRequest(mContext,
				new HttpResponseListener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						// A false return means the JSON did not parse as expected. It is reported
						// as RESULT_ERROR, which is kept apart from a transport failure in
						// onError.
						boolean _result = JsonParser.parseItemResponse(result,
								ItemModel.this);
						if (_result) {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.ITEM;
							event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
							EventBus.getDefault().post(event);
						} else {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.ITEM;
							event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
							EventBus.getDefault().post(event);
						}
					}

					@Override
					public void onError(String errorMsg) {
						ModelUpdateEvent event = new ModelUpdateEvent();
						event.currentMode = ModelUpdateEvent.ITEM;
						event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
						EventBus.getDefault().post(event);
					}
				}, rgn, type, timestamp);

		ModelUpdateEvent event = new ModelUpdateEvent();
		event.currentMode = ModelUpdateEvent.ITEM;
		event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(event);

	}
	/**
	 * Follows the same flow as update, but sends a request built from url and tags every event
	 * with SUBJECT_ITEM.
	 */
	public void subjectupdate(String url) {
		HttpClientWrapper.getInstance().sendsubjectItemRequest(mContext,
				new HttpResponseListener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						boolean _result = JsonParser.parseItemResponse(result,
								ItemModel.this);
						if (_result) {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.SUBJECT_ITEM;
							event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
							EventBus.getDefault().post(event);
						} else {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.SUBJECT_ITEM;
							event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
							EventBus.getDefault().post(event);
						}
					}

					@Override
					public void onError(String errorMsg) {
						ModelUpdateEvent event = new ModelUpdateEvent();
						event.currentMode = ModelUpdateEvent.SUBJECT_ITEM;
						event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
						EventBus.getDefault().post(event);
					}
				}, url, timestamp);

		ModelUpdateEvent event = new ModelUpdateEvent();
		event.currentMode = ModelUpdateEvent.SUBJECT_ITEM;
		event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(event);

	}
	public void resetItemList() {
		mItemList.clear();
	}

	public void addItem(ItemInfo itemInfo) {
		mItemList.add(itemInfo);
	}

	public ArrayList<ItemInfo> getItemList() {
		return mItemList;
	}

	/**
	 * Returns a fresh ItemInfo without adding it to the list; call addItem to store it.
	 */
	public ItemInfo createItemInfo() {
		return new ItemInfo();
	}
}
