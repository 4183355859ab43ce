package cc.pelnotra.baseframe.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The app's and the device's identity, read once by init: the app's version name and code from
 * its package, the OS level, the Android id, and the device id (cuid) sent as "did" with every
 * request.
 */
public class SysOSAPI {

    private static final String ID_PREFERENCE_NAME = "sysosapi";
    private static final String KEY_INSTALL_ID = "install_id";

    private static String mVersionName = "";
    private static int mVersionCode;
    private static String mAndroidId = "";
    private static String mCuid = "";

    public static void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            mVersionName = info.versionName == null ? "" : info.versionName;
            mVersionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        mAndroidId = androidId == null ? "" : androidId;

        // The device id is the Android id; a device without one gets an id made once per install.
        // It is kept in its own file, so clearing the user settings does not change it.
        if (!TextUtils.isEmpty(mAndroidId)) {
            mCuid = mAndroidId;
        } else {
            SharedPreferences ids = context.getSharedPreferences(ID_PREFERENCE_NAME,
                    Context.MODE_PRIVATE);
            mCuid = ids.getString(KEY_INSTALL_ID, null);
            if (mCuid == null) {
                mCuid = UUID.randomUUID().toString().replace("-", "");
                ids.edit().putString(KEY_INSTALL_ID, mCuid).apply();
            }
        }
    }

    /** 软件版本，如 "1.0" */
    public static String getStrSoftWareVer() {
        return mVersionName;
    }

    public static String getVersionName() {
        return mVersionName;
    }

    public static int getVersionCode() {
        return mVersionCode;
    }

    /** 系统版本（API level），如 "35" */
    public static String GetPhoneOS() {
        return Integer.toString(Build.VERSION.SDK_INT);
    }

    public static String GetAndroidId() {
        return mAndroidId;
    }

    /** 设备id */
    public static String getCuid() {
        return mCuid;
    }
}
