/*
 * Receives the push service callbacks. After a successful bind it registers the channel id with
 * the server for a logged-in user. Pass-through messages are parsed, stored in the shared
 * PushMessageModel and announced on the EventBus. For a clicked notification the texts go into
 * static fields and a message is sent to NavigationActivity's handler. The two display paths are
 * separate: one goes through the model and the event, the other through the static fields.
 */
package cc.pelnotra.androidapp.receiver;

import android.content.Context;
import android.text.TextUtils;

import cc.pelnotra.androidapp.NavigationActivity;
import cc.pelnotra.androidapp.event.PushMessageEvent;
import cc.pelnotra.androidapp.model.PushMessageModel;
import cc.pelnotra.androidapp.model.PushModel;
import cc.pelnotra.baseframe.util.SSLog;
import cc.pelnotra.baseframe.util.SharePreferenceTools;

import com.baidu.android.pushservice.PushMessageReceiver;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百度推送的接收器：绑定成功后向服务器登记推送id，透传消息交给首页弹框，点击通知交给
 * NavigationActivity弹框。
 */
public class MyPushMessageReceiver extends PushMessageReceiver {

	/** 最近一次点击的通知的标题和内容，NavigationActivity.handler 的 what 0 读取 */
	public static String titledata;
	/**
	 * Static fields are written on a click and read later by the activity, so a second click
	 * before the read overwrites the first.
	 */
	public static String contentdata;

	/**
	 * 绑定结果。成功且用户已登录（uid 和 token 都已保存）时，把 channelId 作为推送id登记到服务器。
	 */
	@Override
	public void onBind(Context context, int errorCode, String appid, String userId,
			String channelId, String requestId) {
		SSLog.e("push bind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId
				+ " channelId=" + channelId + " requestId=" + requestId);
		// A non-zero error code means binding failed, so there is no channel id to register.
		if (errorCode != 0) {
			return;
		}
		// Registration needs both values. A user who is not logged in is skipped, and nothing here
		// retries after a later login.
		if (SharePreferenceTools.isContains("preference_uid")
				&& SharePreferenceTools.isContains("preference_token")) {
			String uid = SharePreferenceTools.getString("preference_uid");
			String token = SharePreferenceTools.getString("preference_token");
			// The application context is passed on, so the model holds no reference to the
			// receiver's short-lived context.
			new PushModel(context.getApplicationContext()).update(uid, token, channelId);
		}
	}

	/**
	 * 透传消息。消息为 {"title": ..., "description": ...} 形式的JSON时取其标题和内容；否则整条消息
	 * 作为内容，标题为空。然后通知首页（PushMessageEvent 27）弹框。
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		SSLog.e("push message " + message + " custom " + customContentString);
		// Null or empty messages are dropped with no event posted.
		if (TextUtils.isEmpty(message)) {
			return;
		}
		String title = "";
		// This default survives only when the JSON parse throws. A valid JSON object without a
		// description field gives an empty content, because optString returns an empty string for
		// a missing key.
		String content = message;
		try {
			JSONObject obj = new JSONObject(message);
			title = obj.optString("title");
			content = obj.optString("description");
		} catch (JSONException e) {
			// 不是JSON：整条消息就是内容
		}
		// The model is filled before the event is posted, so a subscriber that reads it on receipt
		// sees this message.
		PushMessageModel model = PushMessageModel.getInstance();
		model.setTitle(title);
		model.setContent(content);

		PushMessageEvent event = new PushMessageEvent();
		event.currentMode = PushMessageEvent.PUSH_CONTENT;
		EventBus.getDefault().post(event);
	}

	/**
	 * 点击通知：记下标题和内容，让 NavigationActivity 弹出推送对话框。
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description,
			String customContentString) {
		SSLog.e("push notification clicked " + title + " " + description);
		titledata = title;
		contentdata = description;
		// If the activity has not set its static context, the click is only recorded and no dialog
		// is shown now.
		if (NavigationActivity.context != null) {
			NavigationActivity.context.handler.sendEmptyMessage(0);
		}
	}
}
