/*
 * Each method only logs one debug line, and the context and thread pool passed to initSDK are
 * ignored, so no event is sent.
 */
package com.tallara.common.statistic;

import android.app.Activity;
import android.content.Context;

import com.weltaria.common.utils.DBTLogger;

import java.util.concurrent.ExecutorService;

/**
 * Stand-in for the Umeng analytics service: each call is logged with its arguments.
 */
public class UmengHelper {

    private static final String TAG = "DBT-UmengStub";

    private static void log(String call) {
        DBTLogger.LogD(TAG, call);
    }

    public static void initSDK(Context context, ExecutorService threadPool) {
        log("initSDK");
    }

    public static void initSDKInGameAct(Activity activity) {
        log("initSDKInGameAct " + activity.getClass().getName());
    }

    public static void setDebugMode(boolean isDebug) {
        log("setDebugMode " + isDebug);
    }

    public static void onResume(Activity activity) {
        log("onResume " + activity.getClass().getName());
    }

    public static void onPause(Activity activity) {
        log("onPause " + activity.getClass().getName());
    }

    public static void onAppEnterBackground(Context context) {
        log("onAppEnterBackground");
    }

    public static void onAppEnterForeground(Context context) {
        log("onAppEnterForeground");
    }

    public static void onPageStart(String pageName) {
        log("onPageStart " + pageName);
    }

    public static void onPageEnd(String pageName) {
        log("onPageEnd " + pageName);
    }

    public static void onLevelStart(String level) {
        log("onLevelStart " + level);
    }

    public static void onLevelFail(String level) {
        log("onLevelFail " + level);
    }

    public static void onLevelFinish(String level) {
        log("onLevelFinish " + level);
    }

    public static void onBuyItem(String item, int amount, double price) {
        log("onBuyItem " + item + " amount:" + amount + " price:" + price);
    }
}
