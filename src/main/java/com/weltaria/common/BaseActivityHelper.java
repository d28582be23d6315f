/*
 * Static shortcuts for activities that delegate to the SDK's feedback, statistics, launch-count,
 * install and error-report helpers, plus reads of online config values from their own
 * SharedPreferences file.
 */
package com.weltaria.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.tallara.common.statistic.StatisticHelper;
import com.tallara.feedback.FeedbackAPI;
import com.weltaria.common.managers.BuglyManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.utils.AppLuncherDayUtil;
import com.weltaria.common.utils.InstallUtils;

import java.util.HashMap;

/**
 * Static helpers for activities: online config, feedback, statistics and error reports.
 */
public class BaseActivityHelper {

    /**
     * The SharedPreferences file in which the online-config download keeps its values.
     */
    public static final String ONLINE_CONFIG_PREFS = "DBTOnlineConfig";

    public static String getOnlineConfigParams(String key) {
        // Uses UserApp's instance, so UserApp.onCreate must have run first; before that the
        // context is null and this call throws.
        return getOnlineConfigParams(UserAppHelper.curApp(), key);
    }

    /**
     * The cached online value of key; "" when it is absent.
     */
    public static String getOnlineConfigParams(Context context, String key) {
        return context.getSharedPreferences(ONLINE_CONFIG_PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void showFeedback(Context context) {
        FeedbackAPI.showFeedback(context);
    }

    public static int getUserLauncherCount() {
        return AppLuncherDayUtil.getInstance().getUserLauncherCount();
    }

    public static void onNewEvent(String eventId, HashMap<String, Object> properties, int... platforms) {
        // When no platforms are given, an empty array is passed on.
        StatisticHelper.onNewEvent(eventId, properties, platforms);
    }

    public static void onEvent(String eventId, String label) {
        StatisticHelper.onEvent(UserAppHelper.curApp(), eventId, label);
    }

    public static void reportError(Context context, String msg) {
        // Wraps the message in a new Throwable, so its stack trace points here.
        DBTClient.getManager(BuglyManager.class).postCatchedException(new Throwable(msg));
    }

    public static String getInstallVersion(Context context) {
        return InstallUtils.getInstance().getInstallVersion(context);
    }

    public static boolean isPortrait(Activity activity) {
        // A square or undefined orientation counts as not portrait.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
