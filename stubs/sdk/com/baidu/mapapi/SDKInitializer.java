// Stand-in for the Baidu map SDK's SDKInitializer: initialize(Context), called once by the
// Application. The stand-in map needs no engine or key check, so it only keeps the app context.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer
{
    private static Context sContext;

    public static void initialize(Context context)
    {
        sContext = context.getApplicationContext();
    }
}
