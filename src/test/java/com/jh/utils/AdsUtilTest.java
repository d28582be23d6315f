/*
 * Robolectric tests of AdsUtil's gates for interstitials, splash, video, native and banner, driven
 * by moving ShadowSystemClock forward. Each test starts from a new AdsUtil and a clock a day
 * ahead; play runs foreground sessions through DBTOnlineTimeAgent, and online writes values into
 * the prefs file named by BaseActivityHelper.ONLINE_CONFIG_PREFS.
 */
package com.jh.utils;

import android.app.Activity;
import android.content.Context;

import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.controllers.DAUInterstitialController;
import com.jh.controllers.DAUInterstitialControllerTest;
import com.jh.sdk.DAUAdzManager;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.TestHost;
import com.weltaria.common.net.StubServer;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static com.jh.configmanager.DAULocalConfig.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jh.")
public class AdsUtilTest {
    final Context app = RuntimeEnvironment.getApplication();
    AdsUtil u;

    @Before
    public void setUp() {
        // Clearing the static field makes getInstance build a new AdsUtil, so no close or pause
        // time from an earlier test remains.
        AdsUtil.instance = null;
        u = AdsUtil.getInstance();
        wait(86400); // the fake wall clock starts near 0, a device's far past it
    }

    static void wait(int s) {
        // The tests rely on this moving both the times AdsUtil compares and the elapsedRealtime
        // that DBTOnlineTimeAgent measures.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(s));
    }

    void online(String key, String v) {
        // commit writes at once, so the next check already sees the value.
        app.getSharedPreferences(BaseActivityHelper.ONLINE_CONFIG_PREFS, 0).edit().putString(key, v).commit();
    }

    static void play(int s) {
        // One session of s seconds, added to the stored total and to NumUtil's play time.
        DBTOnlineTimeAgent.instance().inReFront();
        wait(s);
        DBTOnlineTimeAgent.instance().inBackground();
    }

    @Test
    public void interstitialWaitsCloseGapAndHomeAndHotSplashThePauseGap() {
        // Nothing has closed yet, so the game interstitial may show at once.
        assertTrue(u.canShowIntertitial(app, "game"));
        u.setIntersClose("game");
        // 29 s after a close, game and home interstitials and the home splash are blocked, while
        // the "" splash is not.
        wait(29);
        assertFalse(u.canShowIntertitial(app, "game"));
        assertFalse(u.canShowIntertitial(app, "home"));
        assertFalse(u.canShowSplash("home"));
        assertTrue(u.canShowSplash(""));
        // At 30 s the close gap ends for home.
        wait(1);
        assertTrue(u.canShowIntertitial(app, "home"));
        // After pause the game interstitial is open again, but home and the home splash wait from
        // the pause.
        u.pause();
        assertTrue(u.canShowIntertitial(app, "game"));
        assertFalse(u.canShowSplash("home"));
        wait(30);
        // hot splash waits the 30 s constant, home inters the 60 s of its config
        assertTrue(u.canShowSplash("home"));
        assertFalse(u.canShowIntertitial(app, "home"));
        wait(30);
        assertTrue(u.canShowIntertitial(app, "home"));
        u.setIntersClose("game");
        // A chapin_time_v2 of "10" sets the game gap to 10 s after the close just recorded.
        online("chapin_time_v2", "10");
        wait(10);
        assertTrue(u.canShowIntertitial(app, "game"));
    }

    @Test
    public void videoWaitsPlayTimeDayPlayTimeAndItsGap() {
        int[] left = {-1};
        // Registering the listener calls it at once with the seconds left before a video may show.
        AdsUtil.VideoStatusListener l = s -> left[0] = s;
        u.setVideoStatusListener(l);
        // With no play yet, all 120 s of delayTime are left.
        assertEquals(120, left[0]);
        assertFalse(u.canShowVideo(app));
        assertTrue(u.canShowBanner());
        // 90 s of play leave 30; another 30 s open the video, while the banner was open from the
        // start.
        play(90);
        u.setVideoStatusListener(l);
        assertEquals(30, left[0]);
        play(30);
        assertTrue(u.canShowVideo(app));
        // A video close starts a 30 s gap: 10 s in, 20 are left.
        u.setVideoClose();
        wait(10);
        u.setVideoStatusListener(l);
        assertEquals(20, left[0]);
        assertFalse(u.canShowVideo(app));
        wait(20);
        assertTrue(u.canShowVideo(app));
        // With delayTime 0 and dayDelayTime 3, today's 120 s of play fall 60 s short of 3 min.
        DAUAdzBaseConfig v = DAUAdzManager.getInstance().getConfig(ADS_TYPE_VIDEO);
        v.delayTime = 0;
        v.dayDelayTime = 3;
        u.setVideoStatusListener(l);
        assertEquals(60, left[0]);
        assertFalse(u.canShowVideo(app));
    }

    @Test
    public void playTimeDelaysCountTheRunningSession() {
        // The resumed activity keeps a session running, so its seconds count toward play time
        // before any background.
        ActivityController<Activity> act = Robolectric.buildActivity(Activity.class).setup();
        wait(119);
        assertFalse(u.canShowVideo(app)); // delayTime 2 min
        wait(1);
        assertTrue(u.canShowVideo(app));
        // dayDelayTime 3 needs 180 s of play today; with 120 so far the video waits 60 s more.
        DAUAdzManager.getInstance().getConfig(ADS_TYPE_VIDEO).dayDelayTime = 3;
        assertFalse(u.canShowVideo(app));
        wait(60);
        assertTrue(u.canShowVideo(app));
        // Ending the activity closes the session before the next test.
        act.pause().stop().destroy();
    }

    @Test
    public void nativeGapComesFromOnlineNativeTime() {
        // With no native_time set the native gap is 0, so a native may show right after a close.
        u.setNativeClose();
        assertTrue(u.canShowNative(app));
        // native_time is read on each check, so "20" applies to the close already recorded.
        online("native_time", "20");
        assertFalse(u.canShowNative(app));
        wait(20);
        assertTrue(u.canShowNative(app));
    }

    @Test
    public void controllerRequestsCountTowardTheCap() throws Exception {
        // The controller sends reports, so a StubServer runs and is drained at the end.
        StubServer s = TestHost.startServer();
        DAUInterstitialConfig cfg = DAUAdzManager.getInstance().getIntersConfig(ADS_TYPE_INTERS, 0);
        // A cap of 2: after two platform requests the "" interstitial is blocked, while "home"
        // stays open.
        cfg.reqMaxNum = 2;
        DAUInterstitialController c = new DAUInterstitialController(cfg, app, null);
        c.reportPlatformRequest();
        assertTrue(u.canShowIntertitial(app, ""));
        c.reportPlatformRequest();
        assertFalse(u.canShowIntertitial(app, ""));
        assertTrue(u.canShowIntertitial(app, "home"));
        DAUInterstitialControllerTest.drain(s);
    }
}
