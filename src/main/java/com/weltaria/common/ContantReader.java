/*
 * Every getter reads the manifest meta-data afresh through the package manager. It falls back to
 * its default when UserApp is not created yet, no meta-data exists, or the key is absent.
 */
package com.weltaria.common;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.weltaria.common.utils.TypeUtil;

/**
 * Reads the constants that the host app declares as meta-data in its manifest.
 */
public class ContantReader {

    private static Object getValue(String key) {
        Application app = UserAppHelper.curApp();
        Bundle metaData = null;
        try {
            metaData = app == null ? null
                    : app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) { // the running app's own package is always there
        }
        return metaData == null ? null : metaData.get(key);
    }

    public static int getAdsContantValueInt(String key, int defValue) {
        return TypeUtil.ObjectToIntDef(getValue(key), defValue);
    }

    public static boolean getAdsContantValueBool(String key, boolean defValue) {
        Object value = getValue(key);
        // Any text that is not "true", ignoring case, gives false rather than the default, e.g.
        // "yes" gives false.
        return value == null ? defValue : Boolean.parseBoolean(String.valueOf(value));
    }

    public static String getAdsContantValueString(String key, String defValue) {
        Object value = getValue(key);
        // Non-string meta-data comes back as its text, e.g. an Integer 5 as "5".
        return value == null ? defValue : String.valueOf(value);
    }
}
