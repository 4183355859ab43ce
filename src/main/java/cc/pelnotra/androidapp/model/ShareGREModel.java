/*
 * Fetches share content for the signed-in user and lets JsonParser.parseShareGREResponse fill
 * title, content, image and URL through the setters. Each call to update posts ModelUpdateEvent
 * objects of mode SHAREGRE to the default EventBus: SEND after the request call returns, then one
 * result status from the listener. The getters return null until a successful parse has set them.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class ShareGREModel extends BaseModel {
	
	/**
	 * The four fields are written only through the setters and are not cleared before a new
	 * request, so values from an earlier reply stay until the parser overwrites them.
	 */
	private String mTitle;
	private String mContent;
	private String mImage;
	private String mURL;
	public ShareGREModel(Context context) {
		super(context);
	}
	
	/**
	 * Passes uid, token and the inherited timestamp to sendShareGRERequest; the result arrives
	 * through the events and not as a return value.
	 */
	public void update(String uid,String token){
		HttpClientWrapper.getInstance().sendShareGRERequest(mContext, new HttpResponseListener<JSONObject>() {


            @Override
            public void onResponse(JSONObject response) {
                // Parse outcome decides between SUCCESS and RESULT_ERROR; a failed parse may leave
                // some fields already updated.
                boolean success = JsonParser.parseShareGREResponse(response, ShareGREModel.this);
                if (success){
                    ModelUpdateEvent event = new ModelUpdateEvent();
                    event.currentMode = ModelUpdateEvent.SHAREGRE;
                    event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
                    EventBus.getDefault().post(event);
                } else {
                    ModelUpdateEvent event = new ModelUpdateEvent();
                    event.currentMode = ModelUpdateEvent.SHAREGRE;
                    event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
                    EventBus.getDefault().post(event);
                }
            }

            @Override
            public void onError(String errorMsg) {
                // Network failure: only the NETWORK_ERROR status is posted, and errorMsg is
                // dropped.
                ModelUpdateEvent event = new ModelUpdateEvent();
                event.currentMode = ModelUpdateEvent.SHAREGRE;
                event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
                EventBus.getDefault().post(event);
            }
        }, uid, token,timestamp);
        {
            // SEND is posted once the request call has returned, so screens can show a waiting
            // state.
            ModelUpdateEvent event = new ModelUpdateEvent();
            event.currentMode = ModelUpdateEvent.SHAREGRE;
            event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
            EventBus.getDefault().post(event);
        }
	}
	
	public void setTitle(String title) {
		mTitle = title;
	}
	
	public String getTitle() {
		return mTitle;
	}

	public void setContent(String content) {
		mContent = content;
	}
	
	public String getContent() {
		return mContent;
	}
	public void setImage(String image) {
		mImage = image;
	}
	
	public String getImage() {
		return mImage;
	}
	public void setURL(String URL) {
		mURL = URL;
	}
	
	public String getURL() {
		return mURL;
	}
}
