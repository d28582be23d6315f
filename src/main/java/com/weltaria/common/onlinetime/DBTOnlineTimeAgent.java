/*
 * Accumulates foreground time: inReFront stamps a session start on the elapsed-realtime clock, and
 * inBackground turns the elapsed seconds into a stored running total, adds them to NumUtil's play
 * time and passes the total to the callback. getLiveTimeSp adds the running session to the stored
 * total, so it is current in and out of the foreground.
 */
package com.weltaria.common.onlinetime;

import android.os.SystemClock;

import com.jh.utils.NumUtil;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.newstatistic.utils.TypeUtil;

/**
 * Measures the time the app spends in the foreground and keeps its total in seconds.
 */
public class DBTOnlineTimeAgent {

    public interface OnlineTimeCallback {
        void onOnlineTime(long totalSeconds);
    }

    private static final String LIVE_TIME = "DBT_LIVE_TIME";
    private static DBTOnlineTimeAgent instance;

    /**
     * elapsedRealtime keeps counting in deep sleep and ignores wall-clock changes.
     */
    private long frontTime; // 0 while in the background
    private OnlineTimeCallback callback;

    public static DBTOnlineTimeAgent instance() {
        if (instance == null) {
            instance = new DBTOnlineTimeAgent();
        }
        return instance;
    }

    public void setOnlineTimeCallback(OnlineTimeCallback callback) {
        this.callback = callback;
    }

    /**
     * A second call without inBackground restarts the session, and the seconds since the earlier
     * call are not counted.
     */
    public void inReFront() {
        frontTime = SystemClock.elapsedRealtime();
    }

    /**
     * The seconds of the running foreground session, 0 in the background.
     */
    public int getSessionSeconds() {
        // Integer division truncates: 2,999 ms count as 2 s, and the remainder is lost when the
        // session ends.
        return frontTime == 0 ? 0 : (int) ((SystemClock.elapsedRealtime() - frontTime) / 1000);
    }

    /**
     * Adds the session's seconds to the total and to today's play time.
     */
    public void inBackground() {
        // Session seconds are read before frontTime is cleared, so getLiveTimeSp below sees
        // frontTime 0 and does not count the session twice. Example: stored 100, session 30, total
        // 130.
        int seconds = getSessionSeconds();
        frontTime = 0;
        // The stored String is parsed back through ObjectToIntDef, so a value past int range or
        // unparsable reads as 0 and the count restarts from the session.
        long total = TypeUtil.ObjectToIntDef(getLiveTimeSp(), 0) + seconds;
        UserAppHelper.setSharePrefParamValue(LIVE_TIME, String.valueOf(total));
        NumUtil.getInstance().addPlayTime(seconds);
        if (callback != null) {
            callback.onOnlineTime(total);
        }
    }

    /**
     * The total seconds in the foreground, the running session's included, as a String.
     */
    public String getLiveTimeSp() {
        // The default "0" makes a first read count only the running session.
        return String.valueOf(TypeUtil.ObjectToIntDef(UserAppHelper.getSharePrefParamValue(LIVE_TIME, "0"), 0) + getSessionSeconds());
    }
}
