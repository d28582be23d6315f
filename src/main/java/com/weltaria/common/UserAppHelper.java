/*
 * Static access to the running Application and to the SDK's logging, preferences, install checks,
 * channel, version and UI helpers. Most calls go through curApp, which is null until
 * UserApp.onCreate has run, so they need that to have happened first. The instance is needed only
 * for doOpenApp.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.weltaria.common.utils.ActivityLifecycleCallbackUtils;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.InstallUtils;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.UnionIdUtils;

/**
 * Static entry points of the SDK for the host app and the SDK's own classes.
 */
public class UserAppHelper {

    /**
     * The device id once getDeviceId has derived or read it.
     */
    public static String g_dbt_devceid = "";

    private static UserAppHelper instance;
    /**
     * Set through setAllowShowInter; true until then.
     */
    private static boolean allowShowInter = true;

    public static UserAppHelper getInstance() {
        if (instance == null) {
            instance = new UserAppHelper();
        }
        return instance;
    }

    public static Application curApp() {
        return UserApp.curApp();
    }

    /**
     * Starts the launcher activity of pkg; false when it has none or it can't be started.
     */
    public boolean doOpenApp(String pkg) {
        // Null when the package has no launcher activity or is not visible to this app, which ends
        // in false.
        Intent intent = curApp().getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return false;
        }
        // Needed because the start goes through the Application context, not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            curApp().startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void LogD(String msg) {
        DBTLogger.LogD(msg);
    }

    public static void LogD(String tag, String msg) {
        DBTLogger.LogD(tag, msg);
    }

    public static void LogE(String msg) {
        DBTLogger.LogE(msg);
    }

    public static boolean isDebugVersion() {
        Application app = curApp();
        // False before UserApp exists; otherwise the manifest's debuggable flag decides.
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isShowLog() {
        return DBTLogger.isShowLog();
    }

    public static AppType getAppType() {
        return Constant.sAppType;
    }

    public static void setAllowShowInter(boolean allow) {
        allowShowInter = allow;
    }

    public static boolean checkInstallPkg(Context context, String pkg) {
        // A null or empty package gives false without asking InstallUtils.
        return !TextUtils.isEmpty(pkg) && InstallUtils.getInstance().checkInstallPkg(context, pkg);
    }

    public static void showMessage(Context context, String title, String msg) {
        // Needs an Activity context on the main thread to show a dialog window; the OK button only
        // dismisses it.
        new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public static void showToast(Context context, String msg) {
        // Must be called on a thread with a Looper; showToastInThread covers other threads.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToastInThread(final Context context, final String msg, final boolean isLong) {
        // Posting to the main looper lets any thread call this; the toast appears once the main
        // thread runs the post.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }

    public static Activity getTopAct() {
        return ActivityLifecycleCallbackUtils.getInstance(curApp()).getTopAct();
    }

    public static String getSharePrefParamValue(String key, String defValue) {
        // The four preference helpers share SharedPreferencesUtil, with UserApp's instance as
        // context.
        return SharedPreferencesUtil.getInstance().getString(curApp(), key, defValue);
    }

    public static void setSharePrefParamValue(String key, String value) {
        SharedPreferencesUtil.getInstance().setString(curApp(), key, value);
    }

    public static int getSharePrefParamIntValue(String key, int defValue) {
        return SharedPreferencesUtil.getInstance().getInt(curApp(), key, defValue);
    }

    public static void setSharePrefParamIntValue(String key, int value) {
        SharedPreferencesUtil.getInstance().setInt(curApp(), key, value);
    }

    /**
     * The versionName of the app's package; "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Any exception, a null context included, gives ""; a manifest without a versionName
            // gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getUmengAppKey() {
        return UnionIdUtils.getInstance().getUmengAppKey();
    }

    public static String getAppChannelStatic() {
        return ChannelUtil.instance().getAppChannel();
    }
}
