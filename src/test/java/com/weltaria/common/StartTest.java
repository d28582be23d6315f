/*
 * Checks the state after the app starts from its manifest under Robolectric. The UserApp instance
 * is current, the launch is counted, and the ad config is loaded into DAUAdzManager. One activity
 * lifecycle then sends an app_foreground report to the server named by BackupUrl.
 */
package com.weltaria.common;

import android.app.Activity;

import com.jh.configmanager.DAULocalConfig;
import com.jh.sdk.DAUAdzManager;
import com.weltaria.common.net.StubServer;
import com.weltaria.common.utils.AppLuncherDayUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsFromManifestCountsLaunchLoadsAdConfigAndReportsForeground() throws Exception {
        assertSame(TestHost.app(), UserApp.curApp());
        // A fresh start counts as the first launch.
        assertEquals(1, AppLuncherDayUtil.getInstance().getUserLauncherCount());
        assertEquals("100001", DAUAdzManager.getInstance().appId);
        assertNotNull(DAUAdzManager.getInstance().getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS, 1));
        assertEquals("", DAUAdzManager.getInstance().chanl_TestAB); // absent from the config
        assertEquals(3, DAUAdzManager.getInstance().getAdapterClass().get("inters").size()); // 904's class left out

        // The server must be up before the activity is built, so that the foreground report goes
        // to it.
        StubServer server = TestHost.startServer();
        try {
            ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
            activity.pause().stop().destroy();
            TestHost.awaitRequest(server, "app_foreground");
        } finally {
            server.stop();
        }
    }
}
