/*
 * Forwards a named duration event to the statistics helper, tagged with the current application
 * context.
 */
package com.weltaria.common.performance;

import com.weltaria.common.UserAppHelper;
import com.tallara.common.statistic.StatisticHelper;

public class DBTPerformanceEventProxy {

    public static void onEvent(String eventId, int du){
        StatisticHelper.onEventDuration(UserAppHelper.curApp(), eventId, du);
    }

}
