/*
 * Robolectric tests of InstallUtils and related helpers. They cover install and update times read
 * from the app's own PackageInfo, the install version kept from the first run, the
 * once-per-process first-launch flag, and how installApk hands a file to an installer. The tests
 * edit the shadow package manager's live PackageInfo through info(), so the code under test reads
 * those values next. Static state (Constant.sAppType, InstallUtils.firstLaunch, the logger switch)
 * is set or reset inside each test.
 */
package com.weltaria.common.utils;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.Constant;
import com.weltaria.common.TestHost;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallUtilsTest {

    private final UserApp app = TestHost.app();
    private final InstallUtils install = InstallUtils.getInstance();

    /**
     * Writes to the returned object change what the package manager reports for the app, so each
     * field can be set through a fresh info() call.
     */
    private PackageInfo info() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    @Test
    public void installTimesAndInstalledPackages() {
        // Two different values let the asserts tell that the current install time comes from
        // lastUpdateTime and the first install time from firstInstallTime.
        info().firstInstallTime = 1586346885710L;
        info().lastUpdateTime = 1686346885710L;
        assertEquals(1686346885710L, install.getCurrentInstallTime(app));
        assertEquals(1586346885710L, InstallUtils.getFirstInstallTime(app));
        // Switched on before the zero case, whose report is then looked for in the
        // DBT-BuglyManager log.
        DBTLogger.setShowLog(true);
        info().firstInstallTime = 0;
        assertEquals(0, InstallUtils.getFirstInstallTime(app));
        assertTrue(ShadowLog.getLogsForTag("DBT-BuglyManager").get(0).msg.contains("首次安装时间异常：0"));

        assertTrue(UserAppHelper.checkInstallPkg(app, app.getPackageName()));
        assertFalse(UserAppHelper.checkInstallPkg(app, "com.example.none"));
    }

    @Test
    public void installVersionIsTheFirstOneSeen() {
        // The version seen first stays the install version after versionName changes, while
        // isInstallVersion turns false because the running version no longer matches it.
        assertEquals("1.0", BaseActivityHelper.getInstallVersion(app));
        assertTrue(install.isInstallVersion(app));
        info().versionName = "2.0";
        assertEquals("1.0", BaseActivityHelper.getInstallVersion(app));
        assertFalse(install.isInstallVersion(app));

        // Under COCOS_GAME_APP, with nothing saved, the current versionName (2.0) is returned;
        // once Cocos2dxPrefsFile holds user_firstPlayTime and user_installVersion, the stored 0.9
        // wins.
        Constant.sAppType = AppType.COCOS_GAME_APP;
        try {
            assertEquals("2.0", install.getInstallVersion(app));
            app.getSharedPreferences("Cocos2dxPrefsFile", 0).edit()
                    .putInt("user_firstPlayTime", 5).putString("user_installVersion", "0.9").commit();
            assertEquals("0.9", install.getInstallVersion(app));
        } finally {
            // sAppType is static, so it is restored to keep it from leaking into later tests.
            Constant.sAppType = AppType.DEFAULT;
        }
    }

    @Test
    public void firstLaunchIsTrueOnlyInTheFirstProcess() throws Exception {
        // Clearing the static cache makes the next call act like a fresh process, and a second
        // call in the same process gives the same answer.
        TestHost.setStatic(InstallUtils.class, "firstLaunch", null);
        assertTrue(install.isFirstLaunch(app));
        assertTrue(install.isFirstLaunch(app));
        // The earlier launch left a record that outlives the cache, so the second process start is
        // not a first launch.
        TestHost.setStatic(InstallUtils.class, "firstLaunch", null); // restart
        assertFalse(install.isFirstLaunch(app));
    }

    @Test
    public void installApkOpensTheInstallerWithAContentUri() throws Exception {
        File apk = new File(app.getFilesDir(), "a.apk");
        // A missing file, and then an existing file with no activity able to view an APK, both
        // give 0.
        assertEquals(0, install.installApk(app, apk));
        assertTrue(apk.createNewFile());
        assertEquals(0, install.installApk(app, apk));

        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/vnd.android.package-archive");
        ComponentName installer = new ComponentName("com.example.installer", "Installer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
        assertEquals(1, install.installApk(app, apk));
        Intent started = shadowOf(app).getNextStartedActivity();
        // The APK goes out as a content URI from the app's file provider rather than a file path,
        // and the receiver is granted read permission.
        assertEquals("content://com.weltaria.common.fileprovider/files/a.apk", started.getData().toString());
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
