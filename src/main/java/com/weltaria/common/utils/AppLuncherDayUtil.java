/*
 * Counts app starts in UserAppHelper's shared preferences: addLauncherCount reads the stored count
 * and writes it back one higher.
 */
package com.weltaria.common.utils;

import com.weltaria.common.UserAppHelper;

/**
 * Keeps how many times the app has been started.
 */
public class AppLuncherDayUtil {

    private static final String LAUNCHER_COUNT = "DBT_USER_LAUNCHER_COUNT";
    private static AppLuncherDayUtil instance;

    public static AppLuncherDayUtil getInstance() {
        if (instance == null) {
            instance = new AppLuncherDayUtil();
        }
        return instance;
    }

    /**
     * Called once per start of the app.
     */
    public void addLauncherCount() {
        // A fresh install reads the default 0 and stores 1; the count persists across starts until
        // the preferences are cleared.
        UserAppHelper.setSharePrefParamIntValue(LAUNCHER_COUNT, getUserLauncherCount() + 1);
    }

    public int getUserLauncherCount() {
        return UserAppHelper.getSharePrefParamIntValue(LAUNCHER_COUNT, 0);
    }
}
