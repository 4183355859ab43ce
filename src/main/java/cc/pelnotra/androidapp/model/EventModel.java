/*
 * Keeps the list of events offered by the server. update() requests them and gives this model to
 * JsonParser.parseEventResponse, which can rebuild the list through clearEvents and addEvent.
 * EVENTS events report SEND right after the request is dispatched, then SUCCESS, RESULT_ERROR or
 * NETWORK_ERROR from the listener.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.beans.Event;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONObject;

public class EventModel extends BaseModel{

	/**
	 * Kept in insertion order, and duplicates are allowed. getEventList returns this same list, so
	 * callers see later clears and additions.
	 */
	private ArrayList<Event> eventList;
	
	public EventModel(Context context) {
		super(context);
		eventList = new ArrayList<>();
	}

	/**
	 * Does not clear the list itself, so old entries stay until the response handling calls
	 * clearEvents.
	 */
	public void update() {
		HttpClientWrapper.getInstance().sendEventsRequest(mContext, new HttpResponseListener<JSONObject>() {
			
			@Override
			public void onResponse(JSONObject response) {
				if (JsonParser.parseEventResponse(response, EventModel.this)) {
					ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
					modelUpdateEvent.currentMode = ModelUpdateEvent.EVENTS;
					modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
					EventBus.getDefault().post(modelUpdateEvent);
				} else {
					ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
					modelUpdateEvent.currentMode = ModelUpdateEvent.EVENTS;
					modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
					EventBus.getDefault().post(modelUpdateEvent);
				}
			}
			
			@Override
			public void onError(String error) {
				ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
				modelUpdateEvent.currentMode = ModelUpdateEvent.EVENTS;
				modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
				EventBus.getDefault().post(modelUpdateEvent);
			}
		}, timestamp);
		
		// SEND goes out after dispatch so that subscribers can show a pending state until the
		// outcome event arrives.
		ModelUpdateEvent modelUpdateEvent = new ModelUpdateEvent();
		modelUpdateEvent.currentMode = ModelUpdateEvent.EVENTS;
		modelUpdateEvent.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(modelUpdateEvent);
	}
	
	public void clearEvents() {
		eventList.clear();
	}
	
	public void addEvent(Event event) {
		eventList.add(event);
	}
	
	public ArrayList<Event> getEventList() {
		return eventList;
	}
}
