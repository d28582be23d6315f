/*
 * Checks what FirebaseHelper and StatisticHelper pass to the analytics platforms, read back from
 * the lines their log tags write once DBTLogger shows logs.
 */
package com.tallara.common.statistic;

import com.weltaria.common.TestHost;
import com.weltaria.common.utils.DBTLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static com.tallara.common.statistic.StatisticHelperTest.assertLogged;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FirebaseHelperTest {

    @Test
    public void durationsRevenueAndUserPropertyReachFirebase() {
        DBTLogger.setShowLog(true);
        // 2500 ms is logged as value 2, whole seconds rounded down, and the label lv3_olvn2 adds a
        // second event, PlayTime_lv3.
        FirebaseHelper.onEventDuration(TestHost.app(), "PlayTime", "lv3_olvn2", 2500);
        // 999 ms rounds down to 0, and this label adds no suffixed event.
        FirebaseHelper.onEventDuration(TestHost.app(), "user_time", "x_olvn", 999);
        // The event name other reaches Firebase not at all, which is why exactly three lines are
        // counted.
        FirebaseHelper.onEventDuration(TestHost.app(), "other", "x", 5000);
        assertEquals(3, ShadowLog.getLogsForTag("DBT-FirebaseStub").size());
        assertLogged("FirebaseStub", "onEventDuration PlayTime params:{value=2}",
                "FirebaseStub", "onEventDuration PlayTime_lv3 params:{value=2}",
                "FirebaseStub", "onEventDuration user_time params:{value=0}");

        FirebaseHelper.setUserProperty("vip", "1");
        FirebaseHelper.onEventAdsRevenue(0.5f, 2, "unit", "max", 7);
        StatisticHelper.onEventRevenue(1.5f, "gem", "p1", "USD");
        assertLogged("FirebaseStub", "setUserProperty vip=1",
                "FirebaseStub", "onEventAdsRevenue 0.5 precision:2 adUnit:unit mediation:max place:7",
                "AppsFlyerStub", "onEventRevenue 1.5 order:gem product:p1 currency:USD",
                "ToutiaoStub", "onEventRevenue 1.5 type:gem product:p1 currency:USD");
    }
}
