/*
 * Tracks the app's activities and foreground or background state by registering Application
 * activity lifecycle callbacks when an instance is constructed. Every lifecycle event is reported
 * to statistics through lifecycleCallbacks. Started and stopped events also move a shared counter,
 * and its transitions between zero and one mark the app entering the foreground or the background.
 * On those transitions it updates the online-time agent, the statistics SDK and each registered
 * AppForeBackgroundCallback, and it measures how long the last background stay lasted. Created and
 * destroyed events maintain a static list whose first element is the newest live activity.
 */
package com.weltaria.common.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.weltaria.common.AppForeBackgroundCallback;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.tallara.common.statistic.StatisticHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Desc   :
 * utils模式，Activity生命周期及前后台切换处理
 */
public class UserAppLifecycleHelper {

    public static final String TAG = "DBT-UserAppLifecycleHelper";
    private static boolean isBackground = true;// 应用是否切入后台lifecycle
    /**
     * Ordered newest first: onActivityCreated inserts at index 0 and onActivityDestroyed removes
     * the instance, so index 0 is the most recently created activity not yet destroyed.
     */
    private static List<Activity> activities = new ArrayList<>();
    private Set<AppForeBackgroundCallback> appForeBackgroundCallbacks = new HashSet<>();
    /**
     * Number of activities currently between onStart and onStop; zero means none is started.
     */
    private static int count = 0;
    /**
     * Milliseconds of the most recent background stay; stays 0 until a foreground return follows a
     * recorded background start.
     */
    private static int lastGoBackDu = 0;// 最后一次切到后台的持续时长
    private long lastGoBackTime = 0;// 开始切后台的时间
    
    /**
     * Registers the lifecycle callbacks on the app, so tracking starts once the helper is made.
     */
    public UserAppLifecycleHelper() {
        registerActivityLifecycleCallbacks();
    }

    public static Activity getTopAct() {
        // This is the most recently created live activity, which need not be the one in front if
        // an older activity was brought forward.
        return activities == null || activities.isEmpty() ? null : activities.get(0);
    }

    public static List<Activity> getActivitiesList() {
        return activities;
    }

    /**
     * Class names containing GameAct or StartAct are reported once more to DBT. Every activity is
     * reported to UMENG and FIREBASE and as an "Activity" event named class_status.
     */
    private void lifecycleCallbacks(Activity cur, String actStatus) {
        if (cur == null) {
            return;
        }

        String curClzName = cur.getClass().getName();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("name", curClzName);
        params.put("count", BaseActivityHelper.getUserLauncherCount());
        if (curClzName.contains("GameAct")
                || curClzName.contains("StartAct")) {
            BaseActivityHelper.onNewEvent(actStatus, params, StatisticHelper.DBT);
        }

        BaseActivityHelper.onNewEvent(actStatus, params, StatisticHelper.UMENG, StatisticHelper.FIREBASE);

        // 上报当前act的生命周期事件
        BaseActivityHelper.onEvent("Activity", curClzName + "_" + actStatus);
    }

    private void registerActivityLifecycleCallbacks() {

        UserAppHelper.curApp().registerActivityLifecycleCallbacks(
                new Application.ActivityLifecycleCallbacks() {

                    @Override
                    public void onActivityStarted(Activity act) {
                        UserAppHelper.LogD(TAG, act.getClass().getName() + ", onActivityStarted");
                        lifecycleCallbacks(act, "act_onStart");
                        // Checked before count++, so only the start that moves the counter from 0
                        // to 1 counts as entering the foreground; later starts while another
                        // activity is started only increment it.
                        if (count == 0) {
                            UserAppHelper.LogD(TAG, ">>>>>>>>>>>>>>>>>>>切到前台  lifecycle");
                            isBackground = false;
                            // Closes the background interval opened by startTrackLastGoBackDu
                            // before listeners run, so getLastGoBackDu already reflects this stay
                            // when they are notified.
                            stopTrackLastGoBackDu();
                            DBTOnlineTimeAgent.instance().inReFront();
                            // 统计sdk前后台回调
                            StatisticHelper.onAppEnterForeground(UserAppHelper.curApp());
                            // 通知已注册的前后台监听
                            if (appForeBackgroundCallbacks != null && !appForeBackgroundCallbacks.isEmpty()) {
                                for (AppForeBackgroundCallback fbc : appForeBackgroundCallbacks) {
                                    if (fbc != null) {
                                        fbc.onAppEnterForeground();
                                    }
                                }
                            }
                        }
                        count++;
                    }

                    @Override
                    public void onActivityStopped(Activity act) {
                        UserAppHelper.LogD(TAG, act.getClass().getName() + ", onActivityStopped");
                        lifecycleCallbacks(act, "act_onStop");
                        // Decremented before the check, so the stop that moves the counter from 1
                        // to 0 marks the move to the background; when switching between two
                        // activities the new one normally starts before the old one stops, keeping
                        // the counter above zero.
                        count--;
                        if (count == 0) {
                            UserAppHelper.LogD(TAG, ">>>>>>>>>>>>>>>>>>>切到后台  lifecycle");
                            isBackground = true;
                            startTrackLastGoBackDu();
                            DBTOnlineTimeAgent.instance().inBackground();
                            // 统计sdk前后台回调
                            StatisticHelper.onAppEnterBackground(UserAppHelper.curApp());
                            // 通知已注册的前后台监听
                            if (appForeBackgroundCallbacks != null && !appForeBackgroundCallbacks.isEmpty()) {
                                for (AppForeBackgroundCallback fbc : appForeBackgroundCallbacks) {
                                    if (fbc != null) {
                                        fbc.onAppEnterBackground();
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onActivitySaveInstanceState(Activity act, Bundle arg1) {
                        UserAppHelper.LogD(TAG, act.getClass().getName() + ", onActivitySaveInstanceState");
                        lifecycleCallbacks(act, "act_onSaveInstanceState");
                    }

                    @Override
                    public void onActivityResumed(Activity act) {
                        UserAppHelper.LogD(TAG, act.getClass().getName() + ", onActivityResumed");
                        lifecycleCallbacks(act, "act_onResume");
                    }

                    @Override
                    public void onActivityPaused(Activity act) {
                        UserAppHelper.LogD(TAG, act.getClass().getName() + ", onActivityPaused");
                        lifecycleCallbacks(act, "act_onPause");
                    }

                    @Override
                    public void onActivityDestroyed(Activity act) {
                        UserAppHelper.LogD(TAG, act.getClass().getName() + ", onActivityDestroyed");
                        lifecycleCallbacks(act, "act_onDestroy");
                        if (activities != null) {
                            activities.remove(act);
                        }
                    }

                    @Override
                    public void onActivityCreated(Activity act, Bundle arg1) {
                        UserAppHelper.LogD(TAG, act.getClass().getName() + ", onActivityCreated");
                        lifecycleCallbacks(act, "act_onCreate");

                        if (activities != null) {
                            activities.add(0, act);
                        }
                    }
                });
    }

    /**
     * @param cb 前后台切换回调
     */
    public void registerAppForeBackground(AppForeBackgroundCallback cb) {
        // Callbacks are kept in a HashSet, so registering the same object twice notifies it once;
        // a null entry is allowed and skipped when notifying.
        if (appForeBackgroundCallbacks == null) {
            appForeBackgroundCallbacks = new HashSet<>();
        }

        appForeBackgroundCallbacks.add(cb);
    }


    private void startTrackLastGoBackDu(){
        UserAppHelper.LogD("开始后台时长累计计算");
        // elapsedRealtime keeps counting during device sleep, so time spent with the screen off is
        // included in the background stay.
        lastGoBackTime = SystemClock.elapsedRealtime();
    }

    private void stopTrackLastGoBackDu(){
        // lastGoBackTime starts at 0, so the first foreground entry at launch leaves lastGoBackDu
        // unchanged; example: background at 10000 ms and foreground at 13500 ms gives 3500.
        if (lastGoBackTime > 0) {
            long du = SystemClock.elapsedRealtime() - lastGoBackTime;
            UserAppHelper.LogD("结束后台时长累计计算后台时间：" + du);
            if (du < 0) {
                lastGoBackDu = 0;
            }else{
                // The int cast holds up to Integer.MAX_VALUE milliseconds, about 24.8 days.
                lastGoBackDu = (int) du;
            }
        }
    }
    public int getLastGoBackDu(){
        return lastGoBackDu;
    }
}
