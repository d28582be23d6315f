/*
 * Passes the install's attribution channel and user id through from UserApp's static getters; the
 * one lazily made instance keeps no state of its own.
 */
package com.dbtsdk.common.utils;

import com.weltaria.common.UserApp;

/**
 * The AppsFlyer attribution of the install, as UserApp gives it.
 */
public class AFInfoUtils {

    private static AFInfoUtils instance;

    public static AFInfoUtils getInstance() {
        if (instance == null) {
            instance = new AFInfoUtils();
        }
        return instance;
    }

    public String getAfChannel() {
        return UserApp.getAppsflyerMedia();
    }

    public String getAfUid() {
        return UserApp.getAppsflyerId();
    }
}
