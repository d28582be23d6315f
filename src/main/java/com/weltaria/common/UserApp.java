/*
 * Starts the SDK when Android creates the process's Application, and keeps that instance for
 * static access. Its static getters pass device and attribution details through from DevicesUtils
 * and from the managers that DBTClient supplies.
 */
package com.weltaria.common;

import android.app.Application;
import android.content.Context;

import com.jh.sdk.DAUAdzManager;
import com.tallara.common.statistic.StatisticHelper;
import com.weltaria.common.managers.AppsFlyerManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;
import com.weltaria.common.utils.AppLuncherDayUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;

import java.util.concurrent.Executors;

/**
 * The SDK's Application: sets the logger, the launch count, lifecycle tracking, the ad config and
 * the statistics going.
 */
public class UserApp extends Application {

    private static UserApp app;

    public static UserApp curApp() {
        // Null until onCreate has run.
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so curApp callers inside the steps below already get this instance.
        app = this;
        // The logger is ready before any later step may log.
        DBTLogger.init(this);
        AppLuncherDayUtil.getInstance().addLauncherCount();
        registerActivityLifecycleCallbacks(ActivityLifecycleCallbackUtils.getInstance(this).getCallbacks());
        // Reads the ad config asset synchronously on the main thread, so zone lookups made after
        // onCreate see it.
        DAUAdzManager.getInstance().loadConfig(this);
        // Statistics receive a cached thread pool, which creates threads as needed and reuses idle
        // ones.
        StatisticHelper.initSDK(this, Executors.newCachedThreadPool());
    }

    public static String getVersionName(Context context) {
        // A null context falls back to this app's instance.
        return UserAppHelper.getVersionName(context == null ? app : context);
    }

    public static String getDeviceId(boolean isMustQcdwSdk) {
        return DevicesUtils.getDeviceId(isMustQcdwSdk);
    }

    public static boolean isRootSystem() {
        return DevicesUtils.isRootSystem();
    }

    public static String getAndroidId() {
        return DevicesUtils.getAndroidId();
    }

    public static String getMode() {
        return DevicesUtils.getMode();
    }

    public static String getIMEI() {
        return DevicesUtils.getIMEI();
    }

    public static String getIMSI() {
        return DevicesUtils.getIMSI();
    }

    public static String getLocalMacAddress(Context context) {
        return DevicesUtils.getLocalMacAddress(context);
    }

    public static String getAppsflyerId() {
        return DBTClient.getManager(AppsFlyerManager.class).getAppsflyerId();
    }

    public static String getAppsflyerMedia() {
        return DBTClient.getManager(AppsFlyerManager.class).getAppsflyerMedia();
    }

    public static String getAppsflyerCamp() {
        return DBTClient.getManager(AppsFlyerManager.class).getAppsflyerCamp();
    }

    public static String getAppsflyerSetid() {
        return DBTClient.getManager(AppsFlyerManager.class).getAppsflyerSetid();
    }
}
