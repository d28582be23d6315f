/*
 * Forwards statistics calls to StatisticHelper; onEvent adds the current app from
 * UserAppHelper.curApp(), and onNewEvent passes its arguments unchanged, platforms included.
 */
package com.weltaria.common.utils;

import com.tallara.common.statistic.StatisticHelper;
import com.weltaria.common.UserAppHelper;

import java.util.HashMap;

/**
 * Hands statistics calls of the utils on to StatisticHelper.
 */
public class StatisticUtils {

    public static void onNewEvent(String eventId, HashMap<String, Object> properties, int... platforms) {
        StatisticHelper.onNewEvent(eventId, properties, platforms);
    }

    public static void onEvent(String eventId, String label) {
        StatisticHelper.onEvent(UserAppHelper.curApp(), eventId, label);
    }
}
