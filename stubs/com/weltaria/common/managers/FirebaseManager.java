/*
 * Each method only writes one debug line, with params objects printed through their toString, and
 * nothing is sent.
 */
package com.weltaria.common.managers;

import android.content.Context;

import com.weltaria.common.utils.DBTLogger;

/**
 * Stand-in for the Firebase analytics service: each call is logged with its arguments.
 */
public class FirebaseManager {

    private static final String TAG = "DBT-FirebaseStub";

    private void log(String call) {
        DBTLogger.LogD(TAG, call);
    }

    public void init(Context context) {
        log("init");
    }

    public void onEvent(String eventId) {
        log("onEvent " + eventId);
    }

    public void onEvent(String eventId, String label) {
        log("onEvent " + eventId + " label:" + label);
    }

    public void onEvent(String eventId, int n) {
        log("onEvent " + eventId + " n:" + n);
    }

    public void onEvent(String eventId, String label, int n) {
        log("onEvent " + eventId + " label:" + label + " n:" + n);
    }

    public void onEventMap(String eventId, Object params) {
        log("onEventMap " + eventId + " params:" + params);
    }

    public void onEventDuration(String eventId, Object params) {
        log("onEventDuration " + eventId + " params:" + params);
    }

    public void setUserProperty(String name, String value) {
        log("setUserProperty " + name + "=" + value);
    }

    public void onEventAdsRevenue(float value, int precisionType, String adUnitId, String mediationId, int placeId) {
        log("onEventAdsRevenue " + value + " precision:" + precisionType + " adUnit:" + adUnitId
                + " mediation:" + mediationId + " place:" + placeId);
    }
}
