/*
 * Robolectric tests of DAUInterstitialController against a local StubServer: loading and showing
 * test ads, rotation among the platforms of group 1, timeouts, and the signed reports the
 * controller sends. plug makes chosen platform ids build Bad, which fails, hangs or never reports
 * a show depending on mode. Time moves only through the paused main looper in idle, and drain
 * waits for DAUConstant's report threads and clears its singleton so reports from one test don't
 * reach the next.
 */
package com.jh.controllers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.jh.adapters.DAUInterstitialAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.sdk.DAUConstant;
import com.weltaria.common.TestHost;
import com.weltaria.common.net.StubServer;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.utils.EncryptUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.jh.")
public class DAUInterstitialControllerTest {

    /** An ad network that misbehaves: mode 0 fails its loads, 1 never answers, 2 loads but never reports its show. */
    public static class Bad extends DAUInterstitialAdapter {
        /**
         * Static because the controller builds its own Bad instances from the class; loads counts
         * startRequestAd over all of them, and setUp resets both.
         */
        static int mode, loads;

        public Bad(Context c, DAUInterstitialConfig f, DAUAdPlatDistribConfig p, DAUInterstitialCoreListener l) {
            super(c, f, p, l);
        }

        /**
         * Mode 0 returns false, which the tests treat as a failed load; mode 1 returns true and
         * never answers; mode 2 reports success before returning.
         */
        protected boolean startRequestAd() {
            loads++;
            if (mode == 2) notifyRequestAdSuccess();
            return mode > 0;
        }

        /**
         * Empty, so in mode 2 the show is never reported and the controller's 2 s show timeout
         * fires.
         */
        public void startShowAd() {
        }
    }

    StubServer server;
    ActivityController<Activity> act;
    final List<String> ev = new ArrayList<>();
    /**
     * The group-1 interstitial config; tests change its timeouts in place.
     */
    DAUInterstitialConfig cfg;

    /** Waits for the reports on their way, so none reads the next test's settings. */
    public static void drain(StubServer s) throws Exception {
        // The report executor is private and read by reflection; shutdown lets queued reports
        // finish and refuses new ones, and the wait is capped at 10 s.
        Field f = DAUConstant.class.getDeclaredField("service");
        f.setAccessible(true);
        ExecutorService e = (ExecutorService) f.get(DAUConstant.getInstance());
        e.shutdown();
        e.awaitTermination(10, TimeUnit.SECONDS);
        // The server stops only after the reports are done, so none of them fails on a closed
        // port.
        s.stop();
        // The next getInstance then builds a fresh DAUConstant with a new executor.
        TestHost.setStatic(DAUConstant.class, "instance", null);
    }

    @Before
    public void setUp() throws Exception {
        server = TestHost.startServer();
        cfg = DAUAdzManager.getInstance().getIntersConfig(1, 0);
        TestHost.setStatic(DAUConstant.class, "instance", null);
        // Consent is granted for the test; tearDown sets alreadyAgree back to false so it doesn't
        // carry over.
        PrivacyHelper.enableTempAlreadyAgree();
        Bad.mode = Bad.loads = 0;
        // setup drives the activity to resumed, giving the controller a live Activity to show its
        // dialog on.
        act = Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        act.pause().stop().destroy();
        drain(server);
        TestHost.setStatic(PrivacyHelper.class, "alreadyAgree", false);
    }

    DAUInterstitialController controller() {
        // Each callback appends its name to ev, so a test checks the whole order of events as one
        // string.
        return new DAUInterstitialController(cfg, act.get(), new DAUInterstitialListener() {
            public void onReceiveAdSuccess() { ev.add("load"); }
            public void onReceiveAdFailed(String r) { ev.add("fail"); }
            public void onShowAd() { ev.add("show"); }
            public void onClickAd() { ev.add("click"); }
            public void onCloseAd() { ev.add("close"); }
        });
    }

    void plug(int... ids) {
        // Rewrites DAUAdzManager's adapter table for the inters platforms with a matching platId,
        // so the controller builds Bad for them.
        for (DAUAdPlatAdpaterConfig a : DAUAdzManager.getInstance().getAdapterClass().get("inters"))
            for (int id : ids) if (a.adPlatConfig.platId == id) a.adpaterClass = Bad.class;
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock by ms and runs what falls due; idle(0) runs only
        // what is already queued.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    String report(int act) throws Exception {
        // Waits for a recorded request containing "&act=<act>&sign=" and returns the text between
        // "query=" and " body=".
        String r = TestHost.awaitRequest(server, "&act=" + act + "&sign=");
        return r.substring(r.indexOf("query=") + 6, r.indexOf(" body="));
    }

    @Test
    public void loadsShowsClicksClosesAndReportsToLocalServer() throws Exception {
        DAUInterstitialController c = controller();
        c.load();
        idle(0);
        assertEquals("[load, load]", ev.toString());
        c.show();
        assertTrue(dialog().isShowing());
        // The stub ad's message names its platform, so it shows which one is on screen; 901 comes
        // first.
        assertEquals("Test ad local-901", shadowOf(dialog()).getMessage());
        idle(3000);
        dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle(0);
        // After the close the controller loads again, adding the last "load".
        assertEquals("[load, load, show, click, close, load]", ev.toString());
        for (int a = 1; a <= 3; a++) {
            // Reports act 1 to 3 must each end in a sign equal to the lowercase MD5 of the query
            // before it, and carry the group's adzId, devType and appId and a non-empty deviceId.
            String[] q = report(a).split("&sign=");
            assertEquals(EncryptUtil.getMD5String(q[0]).toLowerCase(), q[1]);
            assertTrue(q[0], q[0].contains("&adzId=101&devType=1&appId=100001&"));
            assertFalse(q[0], q[0].contains("&deviceId=&"));
        }
        // 901 was shown once, so the least-shown of group 1 is now 902
        c.show();
        assertEquals("Test ad local-902", shadowOf(dialog()).getMessage());
    }

    @Test
    public void emptyGroupMovesOnAndLastRetriesAfterReqInterTime() throws Exception {
        // With 901 and 902 failing, the load moves on to 903: two Bad loads and one listener load.
        plug(901, 902);
        controller().load();
        idle(0);
        assertEquals("[load]", ev.toString());
        assertEquals(2, Bad.loads);

        // Now all three fail, adding three Bad loads for 5.
        plug(903);
        controller().load();
        idle(0);
        assertEquals(5, Bad.loads);
        // Waits for the act 5 report sent after the whole group failed.
        report(5);
        // The retry comes 10 s after the failure: at 9,999 ms nothing has run, at 10,000 ms all
        // three are tried again, taking loads from 5 to 8.
        idle(9999);
        assertEquals(5, Bad.loads);
        idle(1);
        assertEquals(8, Bad.loads);
        // A failing group sends no event to the listener; ev still holds only the first
        // controller's load.
        assertEquals("[load]", ev.toString());
    }

    @Test
    public void rotationPastTotalTimeReportsTimeoutAndRetries() throws Exception {
        Bad.mode = 1;
        plug(901, 902, 903);
        // With every platform hanging, the asserts trace 3 loads within the first 60 s, an act 4
        // report within the next 60 s, and 5 loads 10 s after that.
        cfg.reqOutTime = 100;
        cfg.skipOutTime = 60;
        controller().load();
        idle(60000);
        assertEquals(3, Bad.loads);
        idle(60000);
        report(4);
        idle(10000);
        assertEquals(5, Bad.loads);
    }

    @Test
    public void showNotReportedWithin2sIsTimedOutAndReloaded() throws Exception {
        // Mode 2 loads succeed at once, so the show reaches a Bad adapter that never reports it.
        Bad.mode = 2;
        plug(901, 902, 903);
        DAUInterstitialController c = controller();
        c.load();
        idle(0);
        c.show();
        // At 1,999 ms the show is still pending and the adapter is still held.
        idle(1999);
        assertEquals(2, Bad.loads);
        assertNotNull(c.mShowAdapter);
        // At 2,000 ms the show times out: mShowAdapter is cleared, a new load makes 3, and no show
        // event reaches the listener.
        idle(1);
        assertEquals(3, Bad.loads);
        assertNull(c.mShowAdapter);
        assertFalse(ev.contains("show"));
    }
}
