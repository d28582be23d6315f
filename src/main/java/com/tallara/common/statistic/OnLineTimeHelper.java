/*
 * Registers one callback on DBTOnlineTimeAgent that turns its total seconds into whole minutes and
 * sends both values to StatisticHelper.
 */
package com.tallara.common.statistic;

import android.content.Context;

import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;

/**
 * Reports the total online time each time the app goes to the background.
 */
public class OnLineTimeHelper {

    public void registOnlineTimeCallback(Context context) {
        DBTOnlineTimeAgent.instance().setOnlineTimeCallback(totalSeconds -> {
            // Truncated to whole minutes, e.g. 150 seconds give level 2, sent together with 150000
            // ms.
            int level = (int) (totalSeconds / 60);
            StatisticHelper.onEventOnLineTime(totalSeconds * 1000, level);
            StatisticHelper.onEventOnLineTimeNum(level);
        });
    }
}
