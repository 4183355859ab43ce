/*
 * Sends a login-status check with uid and token, and JsonParser.parseStatusCheckResponse writes
 * the result into this model, read back by getLogin. Status is posted to the default EventBus as
 * ModelUpdateEvent of mode USE_STATUSCHECK: SEND after the request call returns, then one of
 * SUCCESS, RESULT_ERROR or NETWORK_ERROR. A shared instance comes from getStatusCheckModel, though
 * the public constructor also allows separate ones.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;

import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.baseframe.http.HttpResponseListener;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

/**
 * 用户登录状态
 *
 */
public class StatusCheckModel extends BaseModel {
	/**
	 * Created on the first getStatusCheckModel call and kept for the life of the process.
	 */
	private static StatusCheckModel mStatusCheckModel;

	/**用户登录状态*/
	public int login;

	public StatusCheckModel(Context context) {
		super(context);
	}

	/**
	 * The context is used only when the instance is first created; later calls ignore their
	 * argument.
	 */
	public static StatusCheckModel getStatusCheckModel(Context context){
		if (mStatusCheckModel == null){
			mStatusCheckModel = new StatusCheckModel(context);
		}

		return mStatusCheckModel;
	}
	
	/**
	 * Result is reported only through events; login keeps its previous value until a reply is
	 * parsed.
	 */
	public void update(final String uid, String token){
		HttpClientWrapper.getInstance().sendStatusCheckRequest(mContext, new HttpResponseListener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Parser fills this instance, and its return value picks SUCCESS or RESULT_ERROR.
				boolean success = JsonParser.parseStatusCheckResponse(response, StatusCheckModel.this);
				if (success){
					ModelUpdateEvent event = new ModelUpdateEvent();
					event.currentMode = ModelUpdateEvent.USE_STATUSCHECK;
					event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
					EventBus.getDefault().post(event);
				} else {
					ModelUpdateEvent event = new ModelUpdateEvent();
					event.currentMode = ModelUpdateEvent.USE_STATUSCHECK;
					event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
					EventBus.getDefault().post(event);
				}
			}

			@Override
			public void onError(String errorMsg) {
				// Network failure posts NETWORK_ERROR and drops errorMsg.
				ModelUpdateEvent event = new ModelUpdateEvent();
				event.currentMode = ModelUpdateEvent.USE_STATUSCHECK;
				event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
				EventBus.getDefault().post(event);
			}
		}, uid, token, timestamp);

		{
			// SEND follows the request call so listeners know a check is pending.
			ModelUpdateEvent event = new ModelUpdateEvent();
			event.currentMode = ModelUpdateEvent.USE_STATUSCHECK;
			event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
			EventBus.getDefault().post(event);
		}
	}
	
	public int getLogin(){
		return login;
	}
	
	public void setLogin(int login){
		this.login = login;
	}
}
