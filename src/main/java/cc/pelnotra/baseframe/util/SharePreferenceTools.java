package cc.pelnotra.baseframe.util;

import android.content.SharedPreferences;

/**
 * Static access to the app's settings file (StorageSettings). Writes are applied at once in
 * memory; a missing string reads as "" and a missing int as 0.
 */
public class SharePreferenceTools {

    private static SharedPreferences prefs() {
        return StorageSettings.getInstance().getPreferences();
    }

    public static boolean isContains(String key) {
        return prefs().contains(key);
    }

    public static String getString(String key) {
        return prefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs().getInt(key, 0);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    /**
     * Removes every stored value, which logs the user out (uid and token are gone).
     */
    public static void clear() {
        prefs().edit().clear().apply();
    }
}
