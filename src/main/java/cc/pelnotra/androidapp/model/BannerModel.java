/*
 * Fetches a single banner value from the server and keeps it for display. update() sends the
 * request and gives this model to JsonParser.parseBannerResponse, which can store the value
 * through setBanner. BANNER events report SEND right after dispatch, then SUCCESS, RESULT_ERROR or
 * NETWORK_ERROR.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class BannerModel extends BaseModel{

	/**
	 * Null until a parsed response sets it; a failed request leaves the previous value in place.
	 */
	private String mBanner;

	public BannerModel(Context context) {
		super(context);
	}
	
	public void update() {
		HttpClientWrapper.getInstance().sendBannerRequest(mContext, new HttpResponseListener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				if (JsonParser.parseBannerResponse(response, BannerModel.this)) {
					ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
					modelUpdateEvent.currentMode = ModelUpdateEvent.BANNER;
					modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
					EventBus.getDefault().post(modelUpdateEvent);
				} else {
					ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
					modelUpdateEvent.currentMode = ModelUpdateEvent.BANNER;
					modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
					EventBus.getDefault().post(modelUpdateEvent);
				}
			}
			
			@Override
			public void onError(String error) {
				ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
				modelUpdateEvent.currentMode = ModelUpdateEvent.BANNER;
				modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
				EventBus.getDefault().post(modelUpdateEvent);
			}
		}, timestamp);
		
		ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
		modelUpdateEvent.currentMode = ModelUpdateEvent.BANNER;
		modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(modelUpdateEvent);
	}
	
	public void setBanner(String banner) {
		mBanner = banner;
	}
	
	public String getBanner() {
		return mBanner;
	}

}
