/*
 * Routes the ad code's debug messages through DBTLogger under one fixed tag.
 */
package com.jh.utils;

import com.weltaria.common.utils.DBTLogger;

public class DAULogger {

    private static final String TAG = "DBT-DAU";

    public static void LogDByDebug(String msg) {
        DBTLogger.LogD(TAG, msg);
    }
}
