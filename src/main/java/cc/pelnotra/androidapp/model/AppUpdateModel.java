/*
 * Asks the server whether a newer app build exists. update() sends the request with the inherited
 * timestamp and gives this model to JsonParser.parseAppUpdateResponse, which can record the answer
 * through setShouldUpdate, setNewVersion and setURL. Readers should use the getters after an
 * APP_UPDATE SUCCESS event. SEND is posted as soon as the request is dispatched, and RESULT_ERROR
 * or NETWORK_ERROR on failure, in which case the fields keep their earlier values.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class AppUpdateModel extends BaseModel{

	/**
	 * False until a parsed response sets it, so before any successful check shouldUpdate() reports
	 * that no update is needed.
	 */
	private boolean mShouldUpdate;
	private String mNewVersion;
	private String mURL;
	
	
	
	public AppUpdateModel(Context context) {
		super(context);
	}
	
	/**
	 * Uses the timestamp from BaseModel, which stays 0 unless setTimestamp was called.
	 */
	public void update() {
		HttpClientWrapper.getInstance().sendAppUpdateRequest(mContext, new HttpResponseListener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				if (JsonParser.parseAppUpdateResponse(response, AppUpdateModel.this)) {
					ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
					modelUpdateEvent.currentMode = ModelUpdateEvent.APP_UPDATE;
					modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
					EventBus.getDefault().post(modelUpdateEvent);
				} else {
					ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
					modelUpdateEvent.currentMode = ModelUpdateEvent.APP_UPDATE;
					modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
					EventBus.getDefault().post(modelUpdateEvent);
				}
			}
			
			@Override
			public void onError(String error) {
				ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
				modelUpdateEvent.currentMode = ModelUpdateEvent.APP_UPDATE;
				modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
				EventBus.getDefault().post(modelUpdateEvent);
			}
		}, timestamp);
		
		ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
		modelUpdateEvent.currentMode = ModelUpdateEvent.APP_UPDATE;
		modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(modelUpdateEvent);
	}
	
	public void setShouldUpdate(boolean shouldUpdate) {
		mShouldUpdate = shouldUpdate;
	}
	
	public boolean shouldUpdate() {
		return mShouldUpdate;
	}
	
	public void setNewVersion(String newVersion) {
		mNewVersion = newVersion;
	}
	
	public String getNewVersion() {
		return mNewVersion;
	}
	
	public void setURL(String url) {
		mURL = url;
	}
	
	public String getURL() {
		return mURL;
	}
	
}
