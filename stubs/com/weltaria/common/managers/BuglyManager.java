package com.weltaria.common.managers;

import com.weltaria.common.utils.DBTLogger;

/**
 * Stand-in for the crash-report service: a caught exception is only logged.
 */
public class BuglyManager {

    private static final String TAG = "DBT-BuglyManager";

    public void postCatchedException(Throwable throwable) {
        DBTLogger.LogE(TAG, "postCatchedException: " + throwable.getMessage());
    }
}
