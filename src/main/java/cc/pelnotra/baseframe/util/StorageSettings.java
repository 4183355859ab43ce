package cc.pelnotra.baseframe.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the app keeps its settings: one private SharedPreferences file of the application, opened
 * by initialize. SharePreferenceTools reads and writes through it, so initialize must run first
 * (ApplicationManager.onCreate does it).
 */
public class StorageSettings {

    private static final String PREFERENCE_NAME = "pelnotra_settings";

    private static StorageSettings mInstance;

    private SharedPreferences mPreferences;

    private StorageSettings() {
    }

    public static StorageSettings getInstance() {
        if (mInstance == null) {
            mInstance = new StorageSettings();
        }
        return mInstance;
    }

    public void initialize(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCE_NAME,
                Context.MODE_PRIVATE);
    }

    SharedPreferences getPreferences() {
        return mPreferences;
    }
}
