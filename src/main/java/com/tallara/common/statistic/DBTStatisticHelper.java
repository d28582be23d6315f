/*
 * Turns ad, click, day-start and online-time events into DBTStatisticsAgent events with a string
 * label.
 */
package com.tallara.common.statistic;

import android.content.Context;

import com.weltaria.common.statistic.DBTStatisticsAgent;
import com.weltaria.common.utils.TypeUtil;

/**
 * Ad, retention and online-time events of the DBT platform, queued in DBTStatisticsAgent.
 */
public class DBTStatisticHelper {

    public static void onEventByAds(String adsTag) {
        DBTStatisticsAgent.onEvent("ads", adsTag);
    }

    public static void onEventByAdsClickNum(Context context, String eventKey, int level) {
        // The level becomes the label under the caller's event key, e.g. level 3 sends "3".
        DBTStatisticsAgent.onEvent(eventKey, String.valueOf(level));
    }

    public static void onEventNextDayStart(Context context) {
        // The label is the current date and time as TypeUtil formats it.
        DBTStatisticsAgent.onEvent("day_start", TypeUtil.getCurDateTimeStr());
    }

    public static void onEventOnLineTimeNum(int level) {
        DBTStatisticsAgent.onEvent("online_time_level", String.valueOf(level));
    }
}
