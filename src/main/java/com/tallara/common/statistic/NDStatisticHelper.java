/*
 * Forwards events to DBTStatistics2; initSDK only writes a log line.
 */
package com.tallara.common.statistic;

import android.app.Application;

import com.weltaria.common.statistic2.DBTStatistics2;
import com.weltaria.common.utils.DBTLogger;

/**
 * New events of the DBT platform, queued in DBTStatistics2 with their properties as JSON.
 */
public class NDStatisticHelper {

    private static final String TAG = "DBT-NDStatisticHelper";

    public static void initSDK(Application context) {
        DBTLogger.LogD(TAG, "initSDK");
    }

    public static void onEvent(String eventId) {
        // An event without properties is sent with an empty JSON string.
        onEvent(eventId, "");
    }

    public static void onEvent(String eventId, String json) {
        DBTStatistics2.onEvent(eventId, json);
    }
}
