/*
 * Checks how StatisticHelper routes events to the statistics server and to each analytics
 * platform, read back from requests reaching a StubServer and from the DBT-prefixed log tags. The
 * helpers has and assertLogged look up exact log messages, map builds event parameters, and online
 * writes the online config. setUp turns logging on and clears old lines before each test. The
 * tests also cover ad-click levels kept in preferences, new-event routing with JSON parameters,
 * and StatisticFilter's sampling and game counts.
 */
package com.tallara.common.statistic;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonParser;
import com.weltaria.common.TestHost;
import com.weltaria.common.UserApp;
import com.weltaria.common.net.StubServer;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.statistic.DBTStatisticsAgent;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.HashMap;

import static com.tallara.common.statistic.StatisticHelper.*;
import static com.weltaria.common.BaseActivityHelper.ONLINE_CONFIG_PREFS;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class StatisticHelperTest {

    UserApp app;

    @Before
    public void setUp() {
        app = TestHost.app();
        // Logs must be shown for the tag checks to see anything, and clearing ShadowLog stops
        // lines from app start or earlier tests from passing the checks.
        DBTLogger.setShowLog(true);
        ShadowLog.clear();
    }

    /** True when the stand-in of tag "DBT-" + tag logged msg. */
    static boolean has(String tag, String msg) {
        return ShadowLog.getLogsForTag("DBT-" + tag).stream().anyMatch(l -> l.msg.equals(msg));
    }

    /**
     * Takes tags and messages in pairs; an odd count makes the last index run past the array.
     */
    static void assertLogged(String... tagMsg) {
        for (int i = 0; i < tagMsg.length; i += 2) {
            assertTrue(tagMsg[i] + ": " + tagMsg[i + 1], has(tagMsg[i], tagMsg[i + 1]));
        }
    }

    /**
     * Builds a map from alternating keys and values; each key must be a String or the cast throws.
     */
    static HashMap<String, Object> map(Object... kv) {
        HashMap<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    @Test
    public void eventsReachStatisticsServerAndStandInsOnBackground() throws Exception {
        // The server starts first so that its URL is the BackupUrl the statistics uploads use.
        StubServer server = TestHost.startServer();
        try {
            ActivityController<Activity> act = Robolectric.buildActivity(Activity.class).setup();
            StatisticHelper.onResume(act.get());
            StatisticHelper.onEvent(app, "ev_a");
            StatisticHelper.onEvent(app, "ev_b", "lb");
            StatisticHelper.onEvent(app, "ev_c", 3);
            StatisticHelper.onEvent(app, "ev_d", "ld", 4);
            StatisticHelper.onEventDuration(app, "ev_e", 1500);
            StatisticHelper.onEventDuration(app, "ev_f", "lf", 2, 2500);
            StatisticHelper.onEventOrder("ord_1", "paid");
            StatisticHelper.onNewEvent("nev_dbt", DBT);
            StatisticHelper.onNewEvent("nev_fb", FIREBASE);
            StatisticHelper.onPause(act.get());
            act.pause().stop().destroy();
            // All the onEvent and onEventDuration calls arrive in one POST to /statistics/events,
            // found by waiting for the request that names ev_a.
            String agent = TestHost.awaitRequest(server, "\"ev_a\"");
            assertTrue(agent, agent.startsWith("POST /statistics/events"));
            // An event with no label is sent with an empty label, and a duration event with no
            // count is sent as num 1 with du in milliseconds; so ev_e gives num 1, du 1500.
            for (String r : new String[]{"\"id\":\"ev_b\",\"label\":\"lb\"", "\"ev_c\",\"label\":\"\",\"num\":3",
                    "\"ev_d\",\"label\":\"ld\",\"num\":4", "\"ev_e\",\"label\":\"\",\"num\":1,\"du\":1500",
                    "\"ev_f\",\"label\":\"lf\",\"num\":2,\"du\":2500"}) {
                assertTrue(r, agent.contains(r));
            }
            String two = TestHost.awaitRequest(server, "\"ord_1\",\"label\":\"paid\"");
            // Orders and new events for DBT go to /statistics2/events, while a new event for
            // FIREBASE alone stays out of that request.
            assertTrue(two, two.startsWith("POST /statistics2/events") && two.contains("nev_dbt") && !two.contains("nev_fb"));
            assertLogged("FirebaseStub", "onEvent ev_d label:ld n:4", "FirebaseStub", "onEvent nev_fb",
                    "AppsFlyerStub", "onEventDuration ev_f label:lf ms:2500", "UmengStub", "onAppEnterBackground",
                    "ToutiaoStub", "onResume android.app.Activity", "WifiAnalyticsStub", "onPause android.app.Activity");
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void initSdkStartsPlatformsOnlineTimeAndReloadsClickCounts() {
        // initSDK reads this meta-data flag, and it shows up as delayReport:true in the Toutiao
        // and AppsFlyer init lines.
        TestHost.setMeta("delayReportStatistic", true);
        // A click count stored before init, as if kept from an earlier run.
        SharedPreferencesUtil.getInstance().setInt(app, SP_EVENT_LABEL_INTERS, 2);
        DBTOnlineTimeAgent.instance().setOnlineTimeCallback(null);
        StatisticHelper.initSDK(app, null);
        assertLogged("UmengStub", "initSDK", "HWAnalyticStub", "showLog", "HWAnalyticStub", "initSDK",
                "FirebaseStub", "init", "ToutiaoStub", "initSDK delayReport:true", "WifiAnalyticsStub", "init");
        // Only the start of the AppsFlyer init line is fixed; more text may follow the flag.
        assertTrue(ShadowLog.getLogsForTag("DBT-AppsFlyerStub").get(0).msg.startsWith("initSDK delayReport:true"));

        // 150 s between foreground and background are reported as 150000 ms with level 2 and count
        // 2.
        DBTOnlineTimeAgent.instance().inReFront();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(150));
        DBTOnlineTimeAgent.instance().inBackground();
        assertLogged("AppsFlyerStub", "onEventOnLineTime 150000 level:2", "AppsFlyerStub", "onEventOnLineTimeNum 2");

        // the count kept before the restart goes on: the 3rd click is level 2
        StatisticHelper.onEventByAds(ACTION_LABEL_INTERS);
        assertLogged("AppsFlyerStub", "onEvent inters_click_level_2");
    }

    @Test
    public void adClicksReportLevelsAtThresholdsToAllPlatforms() throws Exception {
        // Ten interstitial clicks report only the four threshold levels to AppsFlyer, each once;
        // one video click gives video level 1, and a banner click gives no level.
        for (int i = 0; i < 10; i++) StatisticHelper.onEventByAds(ACTION_LABEL_INTERS);
        StatisticHelper.onEventByAds(ACTION_LABEL_VIDEO);
        StatisticHelper.onEventByAds("banner_click");
        assertArrayEquals(new Object[]{"onEvent inters_click_level_1", "onEvent inters_click_level_2",
                "onEvent inters_click_level_3", "onEvent inters_click_level_4", "onEvent video_click_level_1"},
                ShadowLog.getLogsForTag("DBT-AppsFlyerStub").stream().map(l -> l.msg)
                        .filter(m -> m.contains("_level")).toArray());
        // Firebase gets the level as a parameter, here its highest value 4, and gets the banner
        // click as a duration event with no parameters.
        assertLogged("FirebaseStub", "onEventMap inters_click_level params:{level=4}",
                "FirebaseStub", "onEventDuration banner_click params:{}");
        // The stored count is the raw click total, not the level.
        assertEquals(10, SharedPreferencesUtil.getInstance().getInt(app, SP_EVENT_LABEL_INTERS, 0));
        StubServer server = TestHost.startServer();
        try {
            // Events queued before the server started are flushed now; the batch must hold level
            // 4, no level 5, and the banner click under id ads.
            DBTStatisticsAgent.instance().exeTaskNow();
            String r = TestHost.awaitRequest(server, "\"id\":\"inters_click_level\",\"label\":\"4\"");
            assertTrue(r, r.contains("\"id\":\"ads\",\"label\":\"banner_click\"") && !r.contains("_level\",\"label\":\"5\""));
        } finally {
            server.stop();
        }
    }

    @Test
    public void newEventRoutingJsonFormAndJsonMap() {
        // Routing: no platform or ALL reaches both Firebase and Huawei, FIREBASE reaches Firebase
        // only, and ALL with HUAWEI reaches Huawei only.
        StatisticHelper.onNewEvent("r_all");
        StatisticHelper.onNewEvent("r_one", ALL);
        StatisticHelper.onNewEvent("r_fb", FIREBASE);
        StatisticHelper.onNewEvent("r_hw", ALL, HUAWEI);
        // JSON text becomes a map whose nested object stays as its JSON text; text that does not
        // parse sends nothing.
        StatisticHelper.onNewEvent("r_js", "{\"a\":1,\"o\":{\"b\":2}}", FIREBASE);
        StatisticHelper.onNewEvent("r_bad", "{bad", FIREBASE);
        assertLogged("FirebaseStub", "onEvent r_all", "HWAnalyticStub", "onEvent r_all properties:null",
                "FirebaseStub", "onEvent r_one", "HWAnalyticStub", "onEvent r_one properties:null",
                "FirebaseStub", "onEvent r_fb", "HWAnalyticStub", "onEvent r_hw properties:null",
                "FirebaseStub", "onEventMap r_js params:{a=1, o={\"b\":2}}");
        assertFalse(has("HWAnalyticStub", "onEvent r_fb properties:null") || has("FirebaseStub", "onEvent r_hw"));
        assertEquals(0, ShadowLog.getLogsForTag("DBT-FirebaseStub").stream().filter(l -> l.msg.contains("r_bad")).count());

        // jsonStringToMap keeps Gson elements as values, so a number equals a parsed primitive and
        // an object equals a parsed object; null input gives null.
        HashMap<String, Object> m = jsonStringToMap("{\"n\":2,\"o\":{\"b\":[1]}}");
        assertEquals(JsonParser.parseString("2"), m.get("n"));
        assertEquals(JsonParser.parseString("{\"b\":[1]}"), m.get("o"));
        assertNull(jsonStringToMap(null));
    }

    @Test
    public void filterSamplesUiEventsAndCountsGames() throws Exception {
        // Clearing the singleton makes a new StatisticFilter be built from the ratio stored next.
        TestHost.setStatic(StatisticFilter.class, "instance", null);
        // With a stored user ratio of 40, ui_open is dropped when no online ratio is set, ui_close
        // is dropped at 39, and element_use passes at 40.
        SharedPreferencesUtil.getInstance().setInt(app, "app_user_ratio", 40);
        StatisticHelper.onNewEvent("ui_open", map("k", 1), FIREBASE);
        online("39");
        StatisticHelper.onNewEvent("ui_close", map("k", 1), FIREBASE);
        online("40");
        StatisticHelper.onNewEvent("element_use", map("k", 1), FIREBASE);
        assertFalse(has("FirebaseStub", "onEventMap ui_open params:{k=1}") || has("FirebaseStub", "onEventMap ui_close params:{k=1}"));
        assertLogged("FirebaseStub", "onEventMap element_use params:{k=1}");

        TestHost.setStatic(StatisticFilter.class, "instance", null);
        // A ratio of 0 counts as unset: the filter stores a value from 1 to 100 in its place.
        SharedPreferencesUtil.getInstance().setInt(app, "app_user_ratio", 0);
        StatisticHelper.onNewEvent("ui_open", map("k", 2), FIREBASE);
        int kept = SharedPreferencesUtil.getInstance().getInt(app, "app_user_ratio", 0);
        assertTrue(kept >= 1 && kept <= 100);

        // Games are counted per game, mode and level. Two starts of g give 1 and 2, gaming reports
        // the current 2 without adding, and the first mode_start and game_start for mode m each
        // give 1.
        int[] want = {1, 2, 2, 1, 1};
        HashMap<String, Object>[] ps = new HashMap[]{map("game_name", "g"), map("game_name", "g"), map("game_name", "g"),
                map("game_name", "g", "mode_name", "m"), map("game_name", "g", "mode_name", "m", "mode_level", 3)};
        String[] ids = {"start", "start", "gaming", "mode_start", "game_start"};
        for (int i = 0; i < ids.length; i++) {
            StatisticHelper.onNewEvent(ids[i], ps[i], FIREBASE);
            // The count is written into the caller's own params map as total_count.
            assertEquals(ids[i], want[i], ps[i].get("total_count"));
        }
        // Counts are kept in GAME_PARAM under the game, mode and level joined by underscores.
        assertEquals(1, app.getSharedPreferences("GAME_PARAM", Context.MODE_PRIVATE).getInt("g_m_3", 0));
        // A start without mode or level leaves the game properties at mode undefine and level 0.
        StatisticHelper.onNewEvent("start", map("game_name", "h"), FIREBASE);
        assertEquals(map("game_name", "h", "mode_name", "undefine", "mode_level", 0),
                StatisticFilter.getInstance().getGameProperties());
    }

    void online(String ratio) {
        // commit writes at once, so the next event sees the new online ratio.
        app.getSharedPreferences(ONLINE_CONFIG_PREFS, Context.MODE_PRIVATE).edit().putString("UIAndElementRatio", ratio).commit();
    }
}
