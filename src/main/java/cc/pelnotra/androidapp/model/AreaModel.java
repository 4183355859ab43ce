/*
 * Keeps the service areas as an ID-to-name map plus a list of city names, and passes the chosen
 * area to ApplicationManager. update() requests the area data and gives this model to
 * JsonParser.parseAreaResponse, which can fill it through putArea, addCity and resetCityList.
 * putArea forwards an area to ApplicationManager only when its ID equals mCurrentID, so
 * setCurrentID has to be called before the areas arrive. AREA events follow the usual SEND, then
 * SUCCESS, RESULT_ERROR or NETWORK_ERROR sequence.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.ApplicationManager;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class AreaModel extends BaseModel{

	/**
	 * ConcurrentHashMap rejects null keys and values, so putArea with a null ID or name throws.
	 */
	private ConcurrentHashMap<String, String> mAreaList;
	private String mCurrentID;
	/**
	 * setCitiesList stores the caller's list itself, so later addCity and resetCityList calls
	 * change that same list object.
	 */
	private ArrayList<String> mCitiesList;

	public AreaModel(Context context) {
		super(context);
		mCitiesList = new ArrayList<>();
		mAreaList = new ConcurrentHashMap<>();
	}
	
	public void setCurrentID(String currentID) {
		mCurrentID = currentID;
	}
	
	public String getCurrentID() {
		return mCurrentID;
	}
	
	public void setCitiesList(ArrayList<String> cityName) {
		mCitiesList = cityName;
	}
	
	public void putArea(String id, String name) {
		mAreaList.put(id, name);
		// mCurrentID must be set first, since contentEquals(null) throws. With mCurrentID "3",
		// putArea("3", "North") also forwards ("3", "North") to ApplicationManager, while
		// putArea("4", "South") is only stored.
		if (id.contentEquals(mCurrentID)) {
			ApplicationManager.getInstance().setArea(id, name);
		}
	}
	
	public String getCurrentAreaName() {
		// Returns null while the current ID has no entry yet; a null mCurrentID makes
		// ConcurrentHashMap.get throw.
		return mAreaList.get(mCurrentID);
	}
	
	public void resetCityList() {
		mCitiesList.clear();
	}
	
	public void addCity(String city) {
		mCitiesList.add(city);
	}
	
	public void update() {
		HttpClientWrapper.getInstance().sendAreaRequest(mContext, new HttpResponseListener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				if (JsonParser.parseAreaResponse(response, AreaModel.this)) {
					ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
					modelUpdateEvent.currentMode = ModelUpdateEvent.AREA;
					modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
					EventBus.getDefault().post(modelUpdateEvent);
				} else {
					ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
					modelUpdateEvent.currentMode = ModelUpdateEvent.AREA;
					modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
					EventBus.getDefault().post(modelUpdateEvent);
				}
			}
			
			@Override
			public void onError(String error) {
				ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
				modelUpdateEvent.currentMode = ModelUpdateEvent.AREA;
				modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
				EventBus.getDefault().post(modelUpdateEvent);
			}
		}, timestamp);
		
		ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
		modelUpdateEvent.currentMode = ModelUpdateEvent.AREA;
		modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(modelUpdateEvent);
	}
	
	/**
	 * Only forwards the city to ApplicationManager; this model's own lists are unchanged.
	 */
	public void setCurrentCity(String city) {
		ApplicationManager.getInstance().setCityName(city);
	}

}
