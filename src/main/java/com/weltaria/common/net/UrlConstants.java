/*
 * Chooses the base address for the SDK's requests: the app's BackupUrl value from ContantReader
 * overrides the url the caller built.
 */
package com.weltaria.common.net;

import android.text.TextUtils;

import com.weltaria.common.ContantReader;

public class UrlConstants {

    /**
     * The BackupUrl meta-data when the app sets it, else url.
     */
    public static String getUrlWithBackup(String url) {
        String backupUrl = ContantReader.getAdsContantValueString("BackupUrl", "");
        // A missing or empty value (default "") keeps url; any other value comes back as is, with
        // no path or port of url added.
        return TextUtils.isEmpty(backupUrl) ? url : backupUrl;
    }
}
