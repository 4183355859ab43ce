/*
 * Sends a push id with uid and token to the server in one request; the class keeps no state of its
 * own. JsonParser.parsePushResponse checks the reply, receiving this model as its argument. The
 * outcome goes out as ModelUpdateEvent posts tagged PUSH: SEND right after the request is issued,
 * then SUCCESS if parsing succeeds, RESULT_ERROR if it fails, or NETWORK_ERROR from onError.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class PushModel extends BaseModel {
	public PushModel(Context context) {
		super(context);
	}

	// status: 0 request sent, 1 network error, 2 parse failed, 3 parsed
	public void update(String uid, String token, String pushid) {
		HttpClientWrapper.getInstance().sendpushRequest(mContext,
				new HttpResponseListener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						// Nothing is read back into this model here; a subscriber learns only
						// whether the parse returned true.
						boolean _result = JsonParser.parsePushResponse(result,
								PushModel.this);
						if (_result) {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.PUSH;
							event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
							EventBus.getDefault().post(event);
						} else {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.PUSH;
							event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
							EventBus.getDefault().post(event);
						}
					}

					@Override
					public void onError(String errorMsg) {
						ModelUpdateEvent event = new ModelUpdateEvent();
						event.currentMode = ModelUpdateEvent.PUSH;
						event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
						EventBus.getDefault().post(event);
					}
				}, uid, token, pushid, timestamp);

		ModelUpdateEvent event = new ModelUpdateEvent();
		event.currentMode = ModelUpdateEvent.PUSH;
		event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(event);
	}
}
