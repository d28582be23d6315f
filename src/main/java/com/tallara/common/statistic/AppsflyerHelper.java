/*
 * Static facade that logs each call under one tag and forwards it to the AppsFlyerManager instance
 * from DBTClient.getManager. Methods that take no Context use UserAppHelper.curApp() as the
 * context. The deprecated onFilterEvent overloads accept calls and do nothing;
 * onEventByAdsClickNum is the public path into the private onEvent.
 */
package com.tallara.common.statistic;

import android.app.Application;
import android.content.Context;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.utils.DBTLogger;

import java.util.Map;

public class AppsflyerHelper {

    private static final String TAG = "DBT-AppsFlyerManager";
   /**
    * The debug flag is passed straight to the manager's initSDK.
    */
   public static void initSDK(Application context, boolean debug){
       logD( "initSDK");
       DBTClient.getManager(AppsFlyerManager.class).initSDK(context, debug);
   }

    public static void onEventNextDayStart(Context context){
        logD( "上报留存");
        DBTClient.getManager(AppsFlyerManager.class).onEventNextDayStart(context);
    }

    /**
     * Deprecated and empty, so events sent here are dropped.
     */
    @Deprecated
    public static void onFilterEvent(String eventName){
    }

    /**
     * Private; the event is sent with the current application as its context.
     */
    private static void onEvent(String eventId){
        logD( "onEvent事件统计:"+eventId);
        Application context = UserAppHelper.curApp();
        DBTClient.getManager(AppsFlyerManager.class).onEvent(context, eventId);
    }

    @Deprecated
    public static void onFilterEvent(String eventId, Map<String, Object> extraData){
    }

    private static void onEvent(String eventId, Map<String, Object> extraData){
        // Calling extraData.toString() means a null map throws NullPointerException here, before
        // anything is forwarded.
        logD( "onEvent事件统计:"+eventId+" map:"+extraData.toString());
        Application context = UserAppHelper.curApp();
        DBTClient.getManager(AppsFlyerManager.class).onEvent(context, eventId, extraData);
    }


    public static void onEventDuration(Context context,String event_id,String label,int ms){
        logD( "时长统计 event_id:"+event_id+" label:"+label+" ms:"+ms);
        DBTClient.getManager(AppsFlyerManager.class).onEventDuration(context, event_id, label, ms);
    }

    /**
     * Appends the level to the name to form one event id, e.g. "ad_click" with pLevel 3 becomes
     * "ad_click_3", and sends it through the private onEvent.
     */
    public static void onEventByAdsClickNum(Context context,String eventName,int pLevel){
        logD( "上报广告点击次数事件集 eventName:"+eventName+" pLevel:"+pLevel);
        onEvent(eventName+"_"+pLevel);
    }

    public static void onEventRevenue(Float revenue, String orderId, String productId, String currencyType){
        logD( "上报订单信息 amount:"+revenue+" contentType:"+orderId+" contentId:"+productId+" currency:"+currencyType);
        Application context = UserAppHelper.curApp();
        // All four order values go to the manager unchanged; the log labels above do not match the
        // parameter names.
        DBTClient.getManager(AppsFlyerManager.class).onEventRevenue( context, revenue, orderId, productId, currencyType);
    }

    public static void onEventOnLineTime(Long onLineTimeMs,int level){
        logD( "获取在线时长 liveTims:"+onLineTimeMs+" DTIME:"+level);
        // Both the duration in milliseconds and the level are forwarded unchanged; only the log
        // calls the level DTIME.
        DBTClient.getManager(AppsFlyerManager.class).onEventOnLineTime(onLineTimeMs, level);
    }

    public static void onEventOnLineTimeNum(int pLevel){
        logD( "上报在线时长等级 level:"+pLevel);
        DBTClient.getManager(AppsFlyerManager.class).onEventOnLineTimeNum(pLevel);
    }

    /**
     * Protected so that every message shares the DBT-AppsFlyerManager tag.
     */
    protected static void logD(String text){
        DBTLogger.LogD(TAG, text);
    }

}
