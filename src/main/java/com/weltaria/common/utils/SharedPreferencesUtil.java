/*
 * Wraps one private SharedPreferences file; each call opens it from the Context given, so any
 * Context of the app reaches the same values.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's own values, kept in one SharedPreferences file.
 */
public class SharedPreferencesUtil {

    /**
     * Changing this name moves all SDK values to a new, empty file.
     */
    private static final String PREFS_NAME = "DBTSdkPrefs";
    private static SharedPreferencesUtil instance;

    public static SharedPreferencesUtil getInstance() {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        return instance;
    }

    private SharedPreferences prefs(Context context) {
        // getSharedPreferences returns the same cached instance for a name within a process, so
        // the repeated lookups share state.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public void setString(Context context, String key, String value) {
        // apply updates memory at once and disk in the background: a read right after sees the
        // value, but a process killed before the write loses it.
        prefs(context).edit().putString(key, value).apply();
    }

    public int getInt(Context context, String key, int defValue) {
        // Throws ClassCastException when the key holds another type, such as a value set by
        // setString.
        return prefs(context).getInt(key, defValue);
    }

    public void setInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
