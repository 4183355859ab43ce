// Stand-in for the ShareSDK entry point (cn.sharesdk.framework.ShareSDK): only initSDK, which the
// Application calls once. There is no vendor service to reach, so it just keeps the app context.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK
{
    private static Context sContext;

    public static void initSDK(Context context)
    {
        sContext = context.getApplicationContext();
    }
}
