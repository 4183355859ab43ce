/*
 * Runs a two-step phone sign-up. sendPhoneNumber asks the server for a code, and sendFetchCode
 * sends the code the user entered together with the uid this model holds. Both parse the reply
 * with JsonParser using this model, and post ModelUpdateEvent tagged FETCH or VERIFY.
 * sendFetchCode needs mUid set first through setUid, or it fails at once. setToken and writeUid
 * also save values to shared preferences, while setUid only changes the field.
 */
package cc.pelnotra.androidapp.model;

import android.content.Context;
import android.text.TextUtils;

import cc.pelnotra.androidapp.event.ModelUpdateEvent;
import cc.pelnotra.androidapp.http.HttpClientWrapper;
import cc.pelnotra.androidapp.json.JsonParser;
import cc.pelnotra.androidapp.utils.Util;
import cc.pelnotra.baseframe.http.HttpResponseListener;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

public class RegisterModel extends BaseModel {

	private String mUid;

	private String mToken;

	public RegisterModel(Context context) {
		super(context);
	}

	public String getUid() {
		return mUid;
	}

	public void setUid(String uid) {
		this.mUid = uid;
	}

	public String getToken() {
		return mToken;
	}

	/**
	 * Each call saves the token under preference_token and also stores a new random avatar number
	 * under preference_avatar. Setting the token again therefore replaces the avatar as well.
	 */
	public void setToken(String token) {
		this.mToken = token;
		SharePreferenceTools.putString("preference_token",
				token);
		int rand = Util.generateRandomAvatar();
		SharePreferenceTools.putInt(
				"preference_avatar", rand);
	}

	// status: 0 request sent, 1 network error, 2 parse failed, 3 parsed
	public void sendPhoneNumber(String phoneNumber) {
		// The SEND event below is posted once the request is handed off. The reply then yields
		// SUCCESS, RESULT_ERROR or NETWORK_ERROR.
		HttpClientWrapper.getInstance().sendFetchCodeRequest(mContext,
				new HttpResponseListener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						boolean _result = JsonParser.parseFetchCodeResponse(
								result, RegisterModel.this);
						if (_result) {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.FETCH;
							event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
							EventBus.getDefault().post(event);
						} else {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.FETCH;
							event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
							EventBus.getDefault().post(event);
						}
					}

					@Override
					public void onError(String errorMsg) {
						ModelUpdateEvent event = new ModelUpdateEvent();
						event.currentMode = ModelUpdateEvent.FETCH;
						event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
						EventBus.getDefault().post(event);
					}
				}, phoneNumber, timestamp);

		ModelUpdateEvent event = new ModelUpdateEvent();
		event.currentMode = ModelUpdateEvent.FETCH;
		event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(event);
	}

	public void sendFetchCode(String fetchcode) {
		// uid可能为空
		if (mUid == null || TextUtils.isEmpty(mUid)) {
			// Without a uid no request is made and no SEND event is posted. Subscribers get only
			// this RESULT_ERROR, marked with errorCode 1, so it can be told apart from a failed
			// parse, which leaves errorCode unset.
			ModelUpdateEvent event = new ModelUpdateEvent();
			event.currentMode = ModelUpdateEvent.VERIFY;
			event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
			event.errorCode = 1;
			EventBus.getDefault().post(event);
			return;
		}
		// Sends mUid together with the entered code.
		HttpClientWrapper.getInstance().sendVerifyRequest(mContext,
				new HttpResponseListener<JSONObject>() {

					@Override
					public void onResponse(JSONObject result) {
						boolean _result = JsonParser.parseVerifyResponse(
								result, RegisterModel.this);
						if (_result) {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.VERIFY;
							event.status = ModelUpdateEvent.UPDATE_STATUS_SUCCESS;
							EventBus.getDefault().post(event);
						} else {
							ModelUpdateEvent event = new ModelUpdateEvent();
							event.currentMode = ModelUpdateEvent.VERIFY;
							event.status = ModelUpdateEvent.UPDATE_STATUS_RESULT_ERROR;
							EventBus.getDefault().post(event);
						}
					}

					@Override
					public void onError(String errorMsg) {
						ModelUpdateEvent event = new ModelUpdateEvent();
						event.currentMode = ModelUpdateEvent.VERIFY;
						event.status = ModelUpdateEvent.UPDATE_STATUS_NETWORK_ERROR;
						EventBus.getDefault().post(event);
					}
				}, mUid, fetchcode, timestamp);

		ModelUpdateEvent event = new ModelUpdateEvent();
		event.currentMode = ModelUpdateEvent.VERIFY;
		event.status = ModelUpdateEvent.UPDATE_STATUS_SEND;
		EventBus.getDefault().post(event);
	}

	/**
	 * Only saves uid under preference_uid and does not change mUid. Call setUid as well if
	 * sendFetchCode must use this uid.
	 */
	public void writeUid(String uid) {
		SharePreferenceTools.putString("preference_uid",
				uid);
	}

}
