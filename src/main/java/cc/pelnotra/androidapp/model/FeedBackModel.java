/*
 * sendMessage passes the region, user ID, token, feedback text and timestamp to HttpClientWrapper.
 * On a successful parse, the text the parser stored through setMessage goes to
 * NavigationActivity's handler. No event is posted when the request is dispatched, so subscribers
 * hear from this model only on failure.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;
import android.os.Message;

import cc.pelnotra.androidapp.NavigationActivity;
import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * Sends user feedback. Unlike the other models, it reports success through NavigationActivity's
 * handler rather than EventBus; a failure goes out as a mode 24 ModelUpdateEvent.
 */
public class FeedBackModel extends BaseModel{
	/**
	 * Filled by the response parser and read only in the success path.
	 */
	private String message;

	public FeedBackModel(Context context) {
		super(context);
	}
	/**
	 * The success path dereferences NavigationActivity.context when the response arrives, so that
	 * static field must be set by then.
	 */
	public void sendMessage(String rgn,String uid, String token,String msg) {
		HttpClientWrapper.getInstance().sendFeedbackRequest(mContext, new HttpResponseListener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (JsonParser.parseFeedbackResponse(response, FeedBackModel.this)) {
					Message msg = new Message();
					msg.what = 1;
					// Read after parsing, so it carries whatever the parser stored; if the parser
					// set nothing, it is null or the text from an earlier call.
					msg.obj = FeedBackModel.this.getMessage();
					// Success is reported with what set to 1 and the parsed message.
					NavigationActivity.context.handler.sendMessage(msg);
				} else {
					// A response that fails to parse is reported as RESULT_ERROR, and a failed
					// request as NETWORK_ERROR below.
					ModelUpdateEvent event = new ModelUpdateEvent();
					event.currentMode = ModelUpdateEvent.FEEDBACK;
					event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
					EventBus.getDefault().post(event);
				}
			}

			@Override
			public void onError(String error) {
				ModelUpdateEvent event = new ModelUpdateEvent();
				event.currentMode = ModelUpdateEvent.FEEDBACK;
				event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
				EventBus.getDefault().post(event);
			}
		}, rgn,uid, token,msg, timestamp);


	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;

	}
}
