/*
 * Each method only writes one debug line to DBTLogger, and nothing is sent, stored or initialised.
 */
package com.tallara.common.statistic;

import android.app.Activity;
import android.app.Application;

import com.weltaria.common.utils.DBTLogger;

/**
 * Stand-in for the Toutiao analytics service: each call is logged with its arguments.
 */
public class ToutiaoAnalyticsHelper {

    private static final String TAG = "DBT-ToutiaoStub";

    private static void log(String call) {
        DBTLogger.LogD(TAG, call);
    }

    public static void initSDK(Application context, boolean delayReport) {
        log("initSDK delayReport:" + delayReport);
    }

    public static void onResume(Activity activity) {
        log("onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        log("onPause " + activity.getClass().getName());
    }

    public static void onEventRevenue(Float amount, String type, String productId, String currencyCode) {
        log("onEventRevenue " + amount + " type:" + type + " product:" + productId + " currency:" + currencyCode);
    }

    public static void onEventOnLineTime(Long onLineTimeMs, int level) {
        log("onEventOnLineTime " + onLineTimeMs + " level:" + level);
    }
}
