/*
 * Reads the app keys from ContantReader: DBT_APPKEY through a static method, UMENG_APPKEY through
 * the singleton, each "" when unset. CommonUtil.getAppKey chooses between them by app type.
 */
package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.common.ContantReader;

public class UnionIdUtils {

    private static UnionIdUtils instance;

    public static UnionIdUtils getInstance() {
        if (instance == null) {
            instance = new UnionIdUtils();
        }
        return instance;
    }

    public static String getDbtId(Context context) {
        return ContantReader.getAdsContantValueString("DBT_APPKEY", "");
    }

    public String getUmengAppKey() {
        return ContantReader.getAdsContantValueString("UMENG_APPKEY", "");
    }
}
