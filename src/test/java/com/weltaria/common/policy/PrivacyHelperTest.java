/*
 * Checks PrivacyHelper in three areas: when the consent dialog shows, depending on locale,
 * AppLocation and the online ShowPolicy switch; which URL the terms and privacy pages load through
 * FeedBackAct; and that device ids stay empty until consent. Consent and cached preferences live
 * in static fields, so they are reset before and after each test, and the default locale starts as
 * simplified Chinese.
 */
package com.weltaria.common.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tallara.feedback.FeedBackAct;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.TestHost;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyHelperTest {

    /**
     * Captured per test instance, so the locale in effect before setup is the one restored.
     */
    private final Locale initial = Locale.getDefault();

    @Before
    public void resetConsent() throws Exception {
        TestHost.setStatic(PrivacyHelper.class, "alreadyAgree", false);
        // The cached preferences are dropped too, so the next check reads the file again.
        TestHost.setStatic(PrivacyHelper.class, "mSharedPreferences", null);
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
    }

    @After
    public void restore() throws Exception {
        resetConsent();
        Locale.setDefault(initial);
    }

    private static void online(String key, String value) {
        TestHost.app().getSharedPreferences(BaseActivityHelper.ONLINE_CONFIG_PREFS, Context.MODE_PRIVATE)
                .edit().putString(key, value).commit();
    }

    @Test
    public void showsDialogOnlyForChineseDomesticOrForeignAppsUnlessTurnedOffOnline() {
        Context app = TestHost.app();
        // With zh-CN and no AppLocation the dialog shows. AppLocation 2 keeps it for zh-CN but
        // drops it for traditional Chinese and English, while AppLocation 1 shows it even under
        // the en-US locale the loop leaves behind.
        assertTrue(PrivacyHelper.isShowPrivacy(app));
        TestHost.setMeta("AppLocation", 2);
        assertTrue(PrivacyHelper.isShowPrivacy(app));
        for (String tag : new String[]{"zh-Hant-TW", "zh-Hant-CN", "en-US"}) {
            Locale.setDefault(Locale.forLanguageTag(tag));
            assertFalse(tag, PrivacyHelper.isShowPrivacy(app));
        }
        TestHost.setMeta("AppLocation", 1);
        assertTrue(PrivacyHelper.isShowPrivacy(app));
        // An online ShowPolicy of 0 turns the dialog off even then.
        online("ShowPolicy", "0");
        assertFalse(PrivacyHelper.isShowPrivacy(app));
    }

    private static String openPage(Activity activity, boolean terms, String title, String online, String offline) {
        if (terms) {
            PrivacyHelper.gotoTermsServiceStatic(activity);
        } else {
            PrivacyHelper.gotoPrivacyPolicyStatic(activity);
        }
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FeedBackAct.class.getName(), intent.getComponent().getClassName());
        assertEquals(online, intent.getStringExtra("onlineUrl"));
        assertEquals(offline, intent.getStringExtra("offlineUrl"));
        // Building FeedBackAct from the captured intent shows the title it sets and the URL its
        // WebView actually loads.
        ActivityController<FeedBackAct> page = Robolectric.buildActivity(FeedBackAct.class, intent).setup();
        assertEquals(title, page.get().getTitle().toString());
        ViewGroup content = page.get().findViewById(android.R.id.content);
        // The WebView is the first child of the content view.
        String loaded = shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
        page.pause().stop().destroy();
        return loaded;
    }

    @Test
    public void policyPagesLoadOnlineUrlWhenOnlineElseAssetPage() {
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        Activity a = host.get();
        online("TermsServiceUrl", "http://127.0.0.1/terms");
        // The terms page has an online URL and loads it while a network is up; the privacy page
        // has none and falls back to its asset page; with no active network, even the terms page
        // loads its asset.
        String xieyi = "file:///android_asset/xieyi.html", privacy = "file:///android_asset/privacy.html";
        assertEquals("http://127.0.0.1/terms", openPage(a, true, "用户协议", "http://127.0.0.1/terms", xieyi));
        assertEquals(privacy, openPage(a, false, "隐私政策", "", privacy));
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(xieyi, openPage(a, true, "用户协议", "http://127.0.0.1/terms", xieyi));
        host.pause().stop().destroy();
    }

    @Test
    public void idsStayEmptyAndLogCallersUntilConsent() throws Exception {
        DBTLogger.setShowLog(true);
        assertFalse(PrivacyHelper.allowCollectUserInfo());
        assertEquals("", DevicesUtils.getIMEI());
        assertEquals("", DevicesUtils.getDeviceId(false));
        // The last log line must name this test method, so the blocked call logs where it came
        // from.
        String log = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).msg;
        assertTrue(log, log.contains(getClass().getName() + ".idsStayEmptyAndLogCallersUntilConsent()"));

        // enableTempAlreadyAgree alone is enough for ids to be returned.
        PrivacyHelper.enableTempAlreadyAgree();
        assertTrue(PrivacyHelper.allowCollectUserInfo());
        assertNotEquals("", DevicesUtils.getDeviceId(false));

        resetConsent();
        // A stored alreadyAgreeFlag in DBTPrivacy counts as consent once the cached state is
        // reset.
        TestHost.app().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE)
                .edit().putBoolean("alreadyAgreeFlag", true).commit();
        assertTrue(PrivacyHelper.isAllowCollectUserInfoNorLogError());

        resetConsent();
        TestHost.app().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE).edit().clear().commit();
        // With no stored consent, AppLocation 1 alone allows collection.
        TestHost.setMeta("AppLocation", 1);
        assertTrue(PrivacyHelper.allowCollectUserInfo());
    }
}
