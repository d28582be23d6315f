/*
 * Reads the Wi-Fi MAC from WifiManager's connection info, turning missing info or any failure into
 * "".
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class MacAddress {

    /**
     * The MAC address of the Wi-Fi connection; "" when it can't be read.
     */
    public static String getMac(Context context) {
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            // Newer Android versions hand most apps a fixed placeholder instead of the real
            // address; it is returned unchanged.
            return info == null || info.getMacAddress() == null ? "" : info.getMacAddress();
        } catch (Exception e) {
            // A failure such as a missing permission is printed and becomes "".
            e.printStackTrace();
            return "";
        }
    }
}
