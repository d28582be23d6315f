package com.tallara.common.statistic;

import android.app.Activity;
import android.app.Application;

import com.weltaria.common.utils.DBTLogger;

/**
 * Stand-in for the Wi-Fi analytics service: each call is logged with its arguments.
 */
public class WifiAnalyticsHelper {

    private static final String TAG = "DBT-WifiAnalyticsStub";

    public static void init(Application context) {
        DBTLogger.LogD(TAG, "init");
    }

    public static void onResume(Activity activity) {
        DBTLogger.LogD(TAG, "onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        DBTLogger.LogD(TAG, "onPause " + activity.getClass().getName());
    }
}
