/*
 * Forwards statistics calls to the FirebaseManager from DBTClient. onEventDuration filters by
 * event id, matched without regard to case: only PLAYTIME and USER_TIME are reported, with
 * milliseconds turned into whole seconds under "value". PLAYTIME is sent twice, once plain and
 * once with the label added; any other id is ignored. The deprecated methods do nothing.
 */
package com.tallara.common.statistic;

import android.content.Context;
import android.os.Bundle;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Firebase统计功能类
 */
public class FirebaseHelper {
    /**
     * Sends the ad id as the event name with an empty parameter map, using the same manager call
     * as durations.
     */
    public static void onEventByAds(String pId) {
        logD("上报广告点击事件："+ pId);
        HashMap<String,Object> mapData = new HashMap<String,Object>();
        DBTClient.getManager(FirebaseManager.class).onEventDuration(pId, mapData);
    }

    public static void setUserProperty(String name, String value) {
        DBTClient.getManager(FirebaseManager.class).setUserProperty(name, value);
    }

    public static void onEventDuration(Context context, String event_id, String label, int ms) {
        // An empty id returns at once; a null event_id or label throws NullPointerException.
        if (event_id.isEmpty())
            return;
        if(label.contains("_olvn")){
            // Keeps only the text before the first "_olvn", e.g. "level5_olvn2" becomes "level5".
            label = label.split("_olvn")[0];
        }

        // Uppercasing with Locale.ENGLISH keeps the match stable on every device locale, so
        // "playtime" and "PlayTime" both count as PLAYTIME.
        String pluginKey = event_id.toUpperCase(Locale.ENGLISH);
        if (pluginKey.equals("PLAYTIME")) {
            logD(String.format(Locale.ENGLISH, "Firebase上传游戏时长,(%s:%d)", label, ms));
            Map<String,Object> mapData = new HashMap<String,Object>();
            // Integer division drops the remainder: 1999 ms gives 1 and 999 ms gives 0.
            mapData.put("value",ms/1000);
            DBTClient.getManager(FirebaseManager.class).onEventDuration(event_id, mapData);
            // The second event uses the id as passed plus the trimmed label, e.g.
            // "playtime_level5", and reuses the same map.
            DBTClient.getManager(FirebaseManager.class).onEventDuration(event_id+"_"+label, mapData);

        } else if (pluginKey.equals("USER_TIME")) {
            logD(String.format(Locale.ENGLISH, "Firebase上传USER_TIME时长,(%s:%d)", label, ms));
            Map<String,Object> mapData = new HashMap<String,Object>();
            mapData.put("value",ms/1000);
            DBTClient.getManager(FirebaseManager.class).onEventDuration(event_id,mapData);
        }
    }

    /**
     * Deprecated and empty, so nothing is reported.
     */
    @Deprecated
    public static void onEventByAdsClickNum(Context context,String eventName,int pLevel){
    }

    public static void onEventNextDayStart(Context context,String event_id) {
        // The retention event is sent with an empty Bundle, so only its name reaches Firebase.
        Bundle bundle = new Bundle();
        DBTClient.getManager(FirebaseManager.class).onEventDuration(event_id, bundle);
        logD("留存统计:" + event_id);
    }

    public static void onEventAdsRevenue(float value, int precisionType, String adUnitId, String mediationId, int placeId) {
        DBTClient.getManager(FirebaseManager.class).onEventAdsRevenue(value, precisionType, adUnitId, mediationId, placeId);
    }

    @Deprecated
    public static void onEventOnLineTimeNum(int pLevel){
    }

    protected static void logD(String text) {
        UserAppHelper.LogD("DBT-FirebaseManager", text);
    }
}
