/*
 * Fetches category data for a region; JsonParser.parseTypeResponse fills an ordered list of type
 * ids and a map from id to name. Status goes to the default EventBus as ModelUpdateEvent of mode
 * TYPE: SEND after the request call returns, then one result status from the listener. A last type
 * id, starting at "-1", is stored and changed only through setLastTypeID.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**分类*/
public class TypeModel extends BaseModel {

	/**
	 * Type ids in the order addTypeID received them; duplicates are kept.
	 */
	private ArrayList<String> mTypeList = new ArrayList<String>();
	/**
	 * Starts as "-1" until setLastTypeID replaces it.
	 */
	private String mLastID = "-1";
	/**
	 * resetTypeList does not clear this map, so names from earlier replies remain unless
	 * overwritten; ConcurrentHashMap rejects null ids or names with NullPointerException.
	 */
	private ConcurrentHashMap<String, String> mTypeNameMap = new ConcurrentHashMap<String, String>();

	public TypeModel(Context context) {
		super(context);
	}
	
	public void update(String rgn){
		HttpClientWrapper.getInstance().sendTypeRequest(mContext, new HttpResponseListener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// Parser fills the list and map, and its result chooses the posted status.
				boolean success=JsonParser.parseTypeResponse(response, TypeModel.this);
				if(success) {
					ModelUpdateEvent event=new ModelUpdateEvent();
					event.currentMode = ModelUpdateEvent.TYPE;
					event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
					EventBus.getDefault().post(event);
				}else{
					ModelUpdateEvent event=new ModelUpdateEvent();
					event.currentMode = ModelUpdateEvent.TYPE;
					event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
					EventBus.getDefault().post(event);
				}
				
			}

			@Override
			public void onError(String errorMsg) {
				// Network error posts NETWORK_ERROR and ignores errorMsg.
				ModelUpdateEvent event=new ModelUpdateEvent();
				event.currentMode = ModelUpdateEvent.TYPE;
				event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
				EventBus.getDefault().post(event);

			}
		}, rgn, timestamp);
		{
			// SEND is posted once sendTypeRequest has returned.
			ModelUpdateEvent event=new ModelUpdateEvent();
			event.currentMode = ModelUpdateEvent.TYPE;
			event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
			EventBus.getDefault().post(event);

		}
	}

	public void resetTypeList() {
		mTypeList.clear();
	}

	public void addTypeID(String typeID) {
		mTypeList.add(typeID);
	}
	
	public void putType(String typeID, String typeName){
		mTypeNameMap.put(typeID, typeName);
	}
	
	/**
	 * Returns null for an id that putType has not stored.
	 */
	public String getTypeName(String typeID){
		return mTypeNameMap.get(typeID);
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<String> getTypeIdList() {
		return mTypeList;
	}
	
	public String getLastTypeID() {
		return mLastID;
	}

	public void setLastTypeID(String typeID) {
		mLastID = typeID;
	}
}
