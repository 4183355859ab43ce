// Stand-in for the Baidu push SDK's PushMessageReceiver: a BroadcastReceiver turning the push
// service's intents into callbacks. Intents (action -> callback, extras read):
//   ACTION_RECEIVE with EXTRA_METHOD "method_bind" -> onBind: "error_msg" (int error code, 0 = ok),
//       "app_id", "user_id", "channel_id", "request_id";
//   ACTION_MESSAGE -> onMessage: "message_string", "custom_content";
//   ACTION_NOTIFICATION_CLICK -> onNotificationClicked: "title", "description", "custom_content".
// PushManager.startWork sends the bind intent; a pushed message or a click is sent the same way.
package com.baidu.android.pushservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver
{
    public static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    public static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    public static final String ACTION_NOTIFICATION_CLICK =
            "com.baidu.android.pushservice.action.notification.CLICK";
    public static final String METHOD_BIND = "method_bind";

    public static final String EXTRA_METHOD = "method";
    public static final String EXTRA_ERROR = "error_msg";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_REQUEST_ID = "request_id";
    public static final String EXTRA_MESSAGE = "message_string";
    public static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DESCRIPTION = "description";

    public abstract void onBind(Context context, int errorCode, String appid, String userId,
            String channelId, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description,
            String customContentString);

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if (ACTION_RECEIVE.equals(action))
        {
            if (METHOD_BIND.equals(intent.getStringExtra(EXTRA_METHOD)))
                onBind(context, intent.getIntExtra(EXTRA_ERROR, 0),
                        intent.getStringExtra(EXTRA_APP_ID), intent.getStringExtra(EXTRA_USER_ID),
                        intent.getStringExtra(EXTRA_CHANNEL_ID), intent.getStringExtra(EXTRA_REQUEST_ID));
        }
        else if (ACTION_MESSAGE.equals(action))
        {
            onMessage(context, intent.getStringExtra(EXTRA_MESSAGE),
                    intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        }
        else if (ACTION_NOTIFICATION_CLICK.equals(action))
        {
            onNotificationClicked(context, intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_DESCRIPTION), intent.getStringExtra(EXTRA_CUSTOM_CONTENT));
        }
    }
}
