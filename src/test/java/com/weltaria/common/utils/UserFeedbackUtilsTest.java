/*
 * Robolectric tests of UserFeedbackUtils. showFeedback opens FeedBackAct, and showComment and
 * showCommentForResult choose a store page, the feedback page or a hint dialog. commentResult
 * records a finished comment request. The store path depends on the UMENG_CHANNEL meta-data and on
 * whether STORE is installed in the shadow package manager; the fallback depends on the emui
 * system property.
 */
package com.weltaria.common.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.tallara.feedback.FeedBackAct;
import com.weltaria.common.TestHost;
import com.weltaria.common.UserAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserFeedbackUtilsTest {

    private static final String STORE = "com.huawei.appmarket";

    /**
     * A bare PackageInfo with only a name is enough for the package manager to report the store as
     * installed.
     */
    private static void installStore() {
        PackageInfo info = new PackageInfo();
        info.packageName = STORE;
        shadowOf(TestHost.app().getPackageManager()).installPackage(info);
    }

    @Test
    public void showFeedbackOpensFeedbackPage() {
        UserFeedbackUtils.showFeedback(TestHost.app());
        Intent intent = shadowOf(TestHost.app()).getNextStartedActivity();
        assertEquals(FeedBackAct.class.getName(), intent.getComponent().getClassName());
        // The feedback URL carries the app's own package name as pkg.
        assertTrue(intent.getStringExtra("onlineUrl").contains("pkg=com.weltaria.common"));
    }

    @Test
    public void commentTargetsChannelStoreElseFeedbackOnEmuiElseHint() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        Activity a = host.get();
        // With the channel meta-data set and its store installed, a market details link for this
        // app is started and aimed at STORE.
        TestHost.setMeta("UMENG_CHANNEL", "huawei");
        installStore();
        assertTrue(UserFeedbackUtils.showComment(a));
        Intent market = shadowOf(a).getNextStartedActivity();
        assertEquals(STORE, market.getPackage());
        assertEquals("market://details?id=com.weltaria.common", market.getDataString());

        // With the store gone and the emui property set, showComment falls back to the feedback
        // page, and gotoMaket still starts a market intent, but with no target package.
        shadowOf(TestHost.app().getPackageManager()).deletePackage(STORE);
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0");
        assertTrue(UserFeedbackUtils.showComment(a));
        assertEquals(FeedBackAct.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserFeedbackUtils.gotoMaket(a, "com.weltaria.common", STORE));
        assertNull(shadowOf(a).getNextStartedActivity().getPackage());

        ShadowSystemProperties.override("ro.build.version.emui", "");
        // With the property cleared and checkActivities on, Robolectric fails any start that no
        // activity resolves, so showComment returns false and shows the no_market_hint dialog.
        shadowOf(TestHost.app()).checkActivities(true);
        assertFalse(UserFeedbackUtils.showComment(a));
        assertEquals(a.getString(com.weltaria.common.R.string.no_market_hint),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        host.pause().stop().destroy();
    }

    @Test
    public void commentForResultUsesRequest119AndRecordsCommentOnce() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        TestHost.setMeta("UMENG_CHANNEL", "huawei");
        installStore();
        assertTrue(UserFeedbackUtils.showCommentForResult(host.get()));
        ShadowActivity.IntentForResult started = shadowOf(host.get()).getNextStartedActivityForResult();
        assertEquals(119, started.requestCode);
        assertEquals(STORE, started.intent.getPackage());

        // Any request code other than 119 is ignored and leaves COMMENT empty, while 119 stores a
        // value.
        assertFalse(UserFeedbackUtils.commentResult(120, 0, null));
        assertEquals("", UserAppHelper.getSharePrefParamValue("COMMENT", ""));
        assertTrue(UserFeedbackUtils.commentResult(119, 0, null));
        assertNotEquals("", UserAppHelper.getSharePrefParamValue("COMMENT", ""));
        UserAppHelper.setSharePrefParamValue("COMMENT", "first");
        // Once COMMENT holds a value, a later 119 result still returns true but does not overwrite
        // it, so only the first comment is kept.
        assertTrue(UserFeedbackUtils.commentResult(119, 0, null));
        assertEquals("first", UserAppHelper.getSharePrefParamValue("COMMENT", ""));
        host.pause().stop().destroy();
    }
}
