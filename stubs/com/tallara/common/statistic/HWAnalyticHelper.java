package com.tallara.common.statistic;

import com.weltaria.common.utils.DBTLogger;

import java.util.HashMap;

/**
 * Stand-in for the Huawei analytics service: each call is logged with its arguments.
 */
public class HWAnalyticHelper {

    private static final String TAG = "DBT-HWAnalyticStub";

    public static void showLog() {
        DBTLogger.LogD(TAG, "showLog");
    }

    public static void initSDK() {
        DBTLogger.LogD(TAG, "initSDK");
    }

    public static void onEvent(String eventId, HashMap<String, Object> properties) {
        DBTLogger.LogD(TAG, "onEvent " + eventId + " properties:" + properties);
    }
}
