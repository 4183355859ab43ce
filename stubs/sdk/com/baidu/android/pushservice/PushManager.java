// Stand-in for the Baidu push SDK's PushManager. startWork(context, loginType, apiKey) binds at
// once: it answers with an ACTION_RECEIVE broadcast, limited to the app's package, carrying
// method "method_bind" (extras as listed in PushMessageReceiver): error code 0, an app id derived
// from the api key, a user id and a channel id made once per install (kept in the shared
// preferences "pushservice_stub"), a new request id. Without an api key the bind fails: error
// code 1 and no ids. setNotificationBuilder keeps the builder under its id.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseArray;

import java.util.Random;

public class PushManager
{
    private static final SparseArray<CustomPushNotificationBuilder> sBuilders =
            new SparseArray<CustomPushNotificationBuilder>();
    private static final Random sRandom = new Random();

    public static void startWork(Context context, int loginType, String apiKey)
    {
        Intent bind = new Intent(PushMessageReceiver.ACTION_RECEIVE);
        bind.setPackage(context.getPackageName());
        bind.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
        bind.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(sRandom.nextInt(Integer.MAX_VALUE)));
        if (TextUtils.isEmpty(apiKey))
        {
            bind.putExtra(PushMessageReceiver.EXTRA_ERROR, 1);
        }
        else
        {
            SharedPreferences ids = context.getSharedPreferences("pushservice_stub", Context.MODE_PRIVATE);
            if (!ids.contains("user_id"))
                ids.edit().putString("user_id", String.valueOf(Math.abs(sRandom.nextLong())))
                        .putString("channel_id", String.valueOf(Math.abs(sRandom.nextLong())))
                        .commit();
            bind.putExtra(PushMessageReceiver.EXTRA_ERROR, 0);
            bind.putExtra(PushMessageReceiver.EXTRA_APP_ID, String.valueOf(apiKey.hashCode() & 0x7fffffff));
            bind.putExtra(PushMessageReceiver.EXTRA_USER_ID, ids.getString("user_id", null));
            bind.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, ids.getString("channel_id", null));
        }
        context.sendBroadcast(bind);
    }

    public static void setNotificationBuilder(Context context, int id, CustomPushNotificationBuilder builder)
    {
        sBuilders.put(id, builder);
    }
}
