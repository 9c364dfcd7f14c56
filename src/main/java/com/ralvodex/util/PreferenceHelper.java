/*
 * Each getInstance call builds a new wrapper over the default shared preferences, the same store
 * that EasyTouchApplication uses, so values written through one are seen by the other.
 */
package com.ralvodex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The app's saved flags and texts, and the names of the extras that the boost screens pass on. */
public class PreferenceHelper {
    public static final String KEY_WHITELIST = "whitelist";
    public static final String noBoost = "already_boosted";
    /**
     * Names shared with the boost screens; the boost test reads noBoost as a boolean Intent extra.
     */
    public static final String extraClean = "extra_clean";

    private final SharedPreferences prefs;

    private PreferenceHelper(Context context) {
        // The application context is used, so a wrapper never holds on to an Activity.
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static PreferenceHelper getInstance(Context context) {
        return new PreferenceHelper(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }
}
