package cc.pelnotra.baseframe.util;

import android.util.Log;

/**
 * Log wrapper: every message goes to logcat under one tag.
 */
public class SSLog {

    private static final String TAG = "pelnotra";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
