/*
 * Robolectric tests of app-wide activity tracking and online-time accounting.
 * ActivityLifecycleCallbackUtils and UserAppLifecycleHelper derive foreground and background from
 * activity starts and stops and keep the top activity. DBTOnlineTimeAgent and NumUtil add up
 * foreground seconds, persist them and report them. Logging is switched on and a StubServer is
 * started before each test. Most checks count log lines, time moves with ShadowSystemClock, and
 * the day is changed through the default time zone.
 */
package com.weltaria.common.utils;

import android.app.Activity;

import com.jh.utils.NumUtil;
import com.tallara.common.statistic.OnLineTimeHelper;
import com.weltaria.common.AppForeBackgroundCallback;
import com.weltaria.common.TestHost;
import com.weltaria.common.net.StubServer;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.TimeZone;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    public static class GameAct extends Activity {
    }

    /**
     * Counts captured log entries from any tag whose message contains text.
     */
    static long logs(String text) {
        return ShadowLog.getLogs().stream().filter(l -> l.msg.contains(text)).count();
    }

    /**
     * One foreground session of the given length: a plain activity starts, the clock moves, then
     * the activity stops and ends the session.
     */
    static void session(int seconds) {
        ActivityController<Activity> act = Robolectric.buildActivity(Activity.class).setup();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        act.pause().stop().destroy();
    }

    StubServer server;
    /**
     * Saved so tearDown can undo the time-zone changes made by the online-time test.
     */
    TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        DBTLogger.setShowLog(true);
        server = TestHost.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void firstStartIsForegroundLastStopIsBackground() {
        ActivityLifecycleCallbackUtils tracker = ActivityLifecycleCallbackUtils.getInstance(TestHost.app());
        int[] n = new int[2];
        AppForeBackgroundCallback callback = new AppForeBackgroundCallback() {
            public void onAppEnterForeground() {
                n[0]++;
            }

            public void onAppEnterBackground() {
                n[1]++;
            }
        };
        // Registering the same callback twice still gives one call per transition.
        tracker.registerAppForeBackground(callback);
        tracker.registerAppForeBackground(callback);

        // GameAct starts first and a plain Activity goes on top; when that one is destroyed, the
        // top falls back to GameAct.
        ActivityController<GameAct> game = Robolectric.buildActivity(GameAct.class).setup();
        ActivityController<Activity> other = Robolectric.buildActivity(Activity.class).setup();
        assertSame(other.get(), tracker.getTopAct());
        other.pause().stop().destroy();
        assertSame(game.get(), tracker.getTopAct());
        assertFalse(tracker.isBackground());
        // Only the first activity start fires the foreground callback; starting the second
        // activity does not fire it again.
        assertArrayEquals(new int[]{1, 0}, n);
        assertEquals(1, logs("统计SDK进入前台"));
        assertEquals(0, logs("统计SDK进入后台"));
        // Per-activity logs are written for the GameAct subclass but never for plain
        // android.app.Activity.
        assertTrue(logs("$GameAct_act_onResume") > 0);
        assertEquals(0, logs("android.app.Activity_act_"));

        // Stopping the last started activity is the background transition.
        game.pause().stop();
        assertTrue(tracker.isBackground());
        assertArrayEquals(new int[]{1, 1}, n);
        assertEquals(1, logs("统计SDK进入后台"));

        // Five seconds spent in the background are measured as 5000 ms at the next start, which
        // fires the foreground callback a second time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        game.restart().resume();
        assertEquals(5000, tracker.getLastGoBackDu());
        assertArrayEquals(new int[]{2, 1}, n);
        game.pause().stop().destroy();
        assertNull(tracker.getTopAct());
    }

    @Test
    public void utilsModeHelperTracksOnceMade() {
        // A helper created by hand tracks from construction: both callbacks fire over one
        // activity's life, and the static getTopAct clears once that activity is destroyed.
        UserAppLifecycleHelper helper = new UserAppLifecycleHelper();
        int[] n = new int[2];
        helper.registerAppForeBackground(new AppForeBackgroundCallback() {
            public void onAppEnterForeground() {
                n[0]++;
            }

            public void onAppEnterBackground() {
                n[1]++;
            }
        });
        ActivityController<GameAct> game = Robolectric.buildActivity(GameAct.class).setup();
        Activity top = UserAppLifecycleHelper.getTopAct();
        game.pause().stop().destroy();
        assertSame(game.get(), top);
        assertNull(UserAppLifecycleHelper.getTopAct());
        assertArrayEquals(new int[]{1, 1}, n);
    }

    @Test
    public void foregroundSecondsAddUpToTotalAndTodayAndAreReported() throws Exception {
        // Robolectric's clock doesn't move new Date(): the day changes by going from UTC-12 to UTC+14
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        DBTOnlineTimeAgent agent = DBTOnlineTimeAgent.instance();
        // A 90 s session is stored both as the total live time and as today's play time, and is
        // reported in milliseconds at level 1, plus a count event.
        session(90);
        assertEquals("90", agent.getLiveTimeSp());
        assertEquals(90, NumUtil.getInstance().getSavePlayTime());
        assertTrue(logs("onEventOnLineTime 90000 level:1") > 0);
        assertTrue(logs("onEventOnLineTimeNum 1") > 0);

        // A further 40 s brings the total to 130 and the reported level to 2.
        session(40);
        assertEquals("130", agent.getLiveTimeSp());
        assertTrue(logs("onEventOnLineTime 130000 level:2") > 0);

        // a restart keeps the saved times; a new day starts today's play time at 0
        for (Class<?> c : new Class<?>[]{NumUtil.class, DBTOnlineTimeAgent.class}) {
            // Nulling the instance fields forces both singletons to rebuild from storage, and the
            // callbacks must be registered again on the fresh agent.
            TestHost.setStatic(c, "instance", null);
        }
        new OnLineTimeHelper().registOnlineTimeCallback(TestHost.app());
        assertEquals(130, NumUtil.getInstance().getSavePlayTime());
        // Moving from UTC-12 to UTC+14 advances the local date, so today's time reads 0 while the
        // total keeps counting: 130 + 10 = 140.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        assertEquals(0, NumUtil.getInstance().getSavePlayTime());
        session(10);
        assertEquals(10, NumUtil.getInstance().getSavePlayTime());
        assertEquals("140", DBTOnlineTimeAgent.instance().getLiveTimeSp());
        assertTrue(logs("onEventOnLineTime 140000 level:2") > 0);
    }
}
