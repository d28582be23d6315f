/*
 * Keeps counts per day in shared preferences through UserAppHelper. Each key is the device's
 * current date as yyyyMMdd, an underscore and a name, so play time and each zone's request count
 * restart from 0 when the date changes. The request count is checked against a zone's cap before
 * it may request.
 */
package com.jh.utils;

import com.jh.config.DAUAdzBaseConfig;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Today's counts: seconds played and ad requests per adzCode. Each is kept under a key of the day,
 * so a new day starts at 0.
 */
public class NumUtil {

    private static NumUtil instance;

    public static NumUtil getInstance() {
        if (instance == null) {
            instance = new NumUtil();
        }
        return instance;
    }

    private String todayKey(String name) {
        // The key is built on each call in the default time zone, so a count made after midnight
        // goes to the new day's key.
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()) + "_" + name;
    }

    private int getToday(String name) {
        return UserAppHelper.getSharePrefParamIntValue(todayKey(name), 0);
    }

    private void addToday(String name, int n) {
        UserAppHelper.setSharePrefParamIntValue(todayKey(name), getToday(name) + n);
    }

    /**
     * Today's seconds played, the running session's included.
     */
    public int getSavePlayTime() {
        return getToday("play_time") + DBTOnlineTimeAgent.instance().getSessionSeconds();
    }

    public void addPlayTime(int seconds) {
        addToday("play_time", seconds);
    }

    public void addReqNum(String adzCode) {
        addToday("req_num_" + adzCode, 1);
    }

    /**
     * True for a null config or one without a cap, else while today's requests stay below it.
     */
    public boolean canBaseConfigReqMaxNum(DAUAdzBaseConfig config) {
        // E.g. reqMaxNum 5 with five requests today gives false; a reqMaxNum of 0 means no cap.
        return config == null || config.reqMaxNum <= 0 || getToday("req_num_" + config.adzCode) < config.reqMaxNum;
    }
}
