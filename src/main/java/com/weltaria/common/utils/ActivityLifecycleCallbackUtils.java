/*
 * Tracks the app's activities to detect when the whole app moves to the foreground or background,
 * and reports lifecycle statistics. A single instance builds one ActivityLifecycleCallbacks
 * object, which must be registered with the Application through getCallbacks before anything here
 * updates. A started-activity counter switches the background flag when it passes between 0 and 1.
 * On each switch it times the background period and notifies the online-time agent, the statistics
 * helper and the registered listeners. Created activities are kept newest-first.
 */
package com.weltaria.common.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.weltaria.common.AppForeBackgroundCallback;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.tallara.common.statistic.StatisticHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ActivityLifecycleCallbackUtils{

    public static final String TAG = "DBT-ActivityLifecycleCallbackUtils";

    /**
     * This is the context passed on the first getInstance call; it is used for the statistics
     * foreground and background calls.
     */
    private Context context;
    private static ActivityLifecycleCallbackUtils instance;

    /**
     * Listeners are told of each foreground or background switch; because this is a HashSet,
     * registering the same object twice keeps one entry.
     */
    private Set<AppForeBackgroundCallback> appForeBackgroundCallbacks = new HashSet<>();
    private List<Activity> activities = new ArrayList<>();

    /**
     * Number of activities started and not yet stopped; the switches fire when it goes from 0 to 1
     * and back to 0.
     */
    private int count;
    /**
     * Reads true until the first activity starts.
     */
    private boolean isBackground = true;
    private Application.ActivityLifecycleCallbacks callbacks;

    private ActivityLifecycleCallbackUtils(Context context) {
        this.context = context;
        callbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                DBTLogger.LogD(TAG, activity.getClass().getName() + ", onActivityCreated");
                lifecycleCallbacks(activity, "act_onCreate");
                if (activities != null) {
                    // Inserted at index 0, so getTopAct returns the most recently created activity
                    // that has not been destroyed.
                    activities.add(0, activity);
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                DBTLogger.LogD(TAG, activity.getClass().getName() + ", onActivityStarted");
                // Example: the app returns from background with count 0, so this branch runs once.
                // Further activities starting only raise the count.
                if (count == 0) {
                    DBTLogger.LogD(TAG, ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                    isBackground = false;
                    // Runs before the listeners, so getLastGoBackDu already holds the
                    // just-finished background time when they are called.
                    stopTrackLastGoBackDu();
                    DBTOnlineTimeAgent.instance().inReFront();
                    StatisticHelper.onAppEnterForeground(context);
                    if (appForeBackgroundCallbacks != null && !appForeBackgroundCallbacks.isEmpty()) {
                        for (AppForeBackgroundCallback callback : appForeBackgroundCallbacks) {
                            if (callback != null) {
                                callback.onAppEnterForeground();
                            }
                        }
                    }
                }
                count++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                DBTLogger.LogD(TAG, activity.getClass().getName() + ", onActivityResumed");
                lifecycleCallbacks(activity, "act_onResume");
            }

            @Override
            public void onActivityPaused(Activity activity) {
                DBTLogger.LogD(TAG, activity.getClass().getName() + ", onActivityPaused");
                lifecycleCallbacks(activity, "act_onPause");
            }

            @Override
            public void onActivityStopped(Activity activity) {
                DBTLogger.LogD(TAG, activity.getClass().getName() + ", onActivityStopped");
                // Switching between two activities does not reach 0, because Android starts the
                // new one before stopping the old one; only stopping the last visible activity
                // triggers the background branch.
                count--;
                if (count == 0) {
                    DBTLogger.LogD(TAG, ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                    isBackground = true;
                    startTrackLastGoBackDu();
                    DBTOnlineTimeAgent.instance().inBackground();
                    StatisticHelper.onAppEnterBackground(context);
                    if (appForeBackgroundCallbacks != null && !appForeBackgroundCallbacks.isEmpty()) {
                        for (AppForeBackgroundCallback callback : appForeBackgroundCallbacks) {
                            if (callback != null) {
                                callback.onAppEnterBackground();
                            }
                        }
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                DBTLogger.LogD(TAG, activity.getClass().getName() + ", onActivitySaveInstanceState");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                DBTLogger.LogD(TAG, activity.getClass().getName() + ", onActivityDestroyed");
                if (activities != null) {
                    activities.remove(activity);
                }
            }
        };
    }

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore the argument.
     */
    public static ActivityLifecycleCallbackUtils getInstance(Context context) {
        DBTLogger.LogD(TAG, "getInstance");
        if (instance == null) {
            instance = new ActivityLifecycleCallbackUtils(context);
        }
        return instance;
    }

    public boolean isBackground() {
        return isBackground;
    }

    public void registerAppForeBackground(AppForeBackgroundCallback callback) {
        if (appForeBackgroundCallbacks == null) {
            appForeBackgroundCallbacks = new HashSet<>();
        }
        appForeBackgroundCallbacks.add(callback);
    }

    public Activity getTopAct() {
        if (activities != null && !activities.isEmpty()) {
            return activities.get(0);
        } else {
            return null;
        }
    }

    public List<Activity> getActivitiesList() {
        // Returns the live list itself, so changes made by callers affect getTopAct.
        return activities;
    }

    private void lifecycleCallbacks(Activity activity, String eventId) {
        if (activity == null) {
            return;
        }
        String actName = activity.getClass().getName();
        HashMap<String, Object> map = new HashMap<>();
        map.put("name", actName);
        map.put("count", AppLuncherDayUtil.getInstance().getUserLauncherCount());
        // Only activities whose class name contains "GameAct" or "StartAct" are reported. The map
        // carries the class name and the launch count. Example: a GameAct resume sends
        // act_onResume, plus an "Activity" event with the value "<name>_act_onResume".
        if (actName.contains("GameAct") || actName.contains("StartAct")) {
        	StatisticUtils.onNewEvent(eventId, map, StatisticHelper.DBT);
        	StatisticUtils.onEvent("Activity", actName + "_" + eventId);
		}
    }

    public Application.ActivityLifecycleCallbacks getCallbacks() {
        return callbacks;
    }


    /**
     * Static, so the last measured value outlives the instance; it stays 0 until the app has come
     * back from background once.
     */
    private static int lastGoBackDu;//上一把后台累计时间
    private long lastGoBackTime = 0;//上次进入后台的时间

    private void startTrackLastGoBackDu(){
        DBTLogger.LogD("开始后台时长累计计算");
        lastGoBackTime = SystemClock.elapsedRealtime();
    }

    private void stopTrackLastGoBackDu(){
        // lastGoBackTime is 0 before the first background switch, so the first foreground entry
        // measures nothing. A negative difference is clamped to 0. Example: going to background at
        // 10000 ms elapsed and returning at 13500 ms gives 3500.
        if(lastGoBackTime > 0){
            long du = SystemClock.elapsedRealtime() - lastGoBackTime;
            DBTLogger.LogD("结束后台时长累计计算后台时间：" + du);
            if(du < 0){
                lastGoBackDu = 0;
            }else {
                lastGoBackDu = (int) du;
            }
        }
    }

    public int getLastGoBackDu(){
        return lastGoBackDu;
    }

}
