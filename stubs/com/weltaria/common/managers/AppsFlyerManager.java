/*
 * Every method only logs or returns fixed values, and the uid keeps its initial value until
 * initSDK replaces it, which happens on every call.
 */
package com.weltaria.common.managers;

import android.app.Application;
import android.content.Context;

import com.weltaria.common.utils.DBTLogger;

import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the AppsFlyer attribution service: each call is logged with its arguments; the uid
 * is made at initSDK, and the install is reported as organic.
 */
public class AppsFlyerManager {

    private static final String TAG = "DBT-AppsFlyerStub";

    private String appsflyerId = "";

    private void log(String call) {
        DBTLogger.LogD(TAG, call);
    }

    public void initSDK(Application context, boolean delayReport) {
        appsflyerId = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
        log("initSDK delayReport:" + delayReport + " uid:" + appsflyerId);
    }

    public String getAppsflyerId() {
        return appsflyerId;
    }

    /**
     * This is a fixed value, so every install reads as organic.
     */
    public String getAppsflyerMedia() {
        return "organic";
    }

    public String getAppsflyerCamp() {
        return "";
    }

    public String getAppsflyerSetid() {
        return "";
    }

    public void onEventNextDayStart(Context context) {
        log("onEventNextDayStart");
    }

    public void onEvent(Context context, String eventId) {
        log("onEvent " + eventId);
    }

    public void onEvent(Context context, String eventId, Map<String, Object> extraData) {
        log("onEvent " + eventId + " data:" + extraData);
    }

    public void onEventDuration(Context context, String eventId, String label, int ms) {
        log("onEventDuration " + eventId + " label:" + label + " ms:" + ms);
    }

    public void onEventRevenue(Context context, Float revenue, String orderId, String productId, String currency) {
        log("onEventRevenue " + revenue + " order:" + orderId + " product:" + productId + " currency:" + currency);
    }

    public void onEventOnLineTime(Long onLineTimeMs, int level) {
        log("onEventOnLineTime " + onLineTimeMs + " level:" + level);
    }

    public void onEventOnLineTimeNum(int level) {
        log("onEventOnLineTimeNum " + level);
    }
}
