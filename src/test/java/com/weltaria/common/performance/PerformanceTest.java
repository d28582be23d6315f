/*
 * Checks DBTPerformanceManager traces under a fake clock. The time between startTrace and
 * stopTrace for a name is logged as a duration. A stop without a running trace only logs the
 * start-first warning, and a second start restarts the timing.
 */
package com.weltaria.common.performance;

import com.weltaria.common.utils.DBTLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PerformanceTest {

    static long logs(String text) {
        // Counts matching lines across all tags.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(text)).count();
    }

    static void advance(long ms) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(ms));
    }

    @Test
    public void traceReportsElapsedTimeAsDuration() {
        DBTLogger.setShowLog(true);
        DBTPerformanceManager.instance().startTrace("load");
        advance(1500);
        DBTPerformanceManager.instance().stopTrace("load");
        assertEquals(1, logs("onEventDuration load label://// ms:1500"));
    }

    @Test
    public void stopWithoutStartOnlyLogsAndSecondStartReusesTrace() {
        DBTLogger.setShowLog(true);
        DBTPerformanceManager m = DBTPerformanceManager.instance();
        m.stopTrace("never");
        assertEquals(1, logs("请先调用startTrace"));

        m.startTrace("twice");
        advance(1000);
        // The second start restarts the clock, so the stop below reports 500 ms, not 1500.
        m.startTrace("twice");
        advance(500);
        m.stopTrace("twice");
        // The trace ended at the first stop, so this stop only warns.
        m.stopTrace("twice");
        assertEquals(1, logs("onEventDuration twice label://// ms:500"));
        assertEquals(2, logs("请先调用startTrace"));
        assertEquals(0, logs("onEventDuration never"));
    }
}
