/*
 * Checks DevicesUtils and the UserApp wrappers against shadowed telephony, Wi-Fi, Settings and
 * Build values. Ids need consent and are cached, and the device id comes from its sources in a set
 * order. Carrier, language, country and ABI strings are derived from the device, and emulator
 * checks log their reasons. reset clears the static caches and consent as a new process would, so
 * each test sets a value and then resets for the code to read it fresh.
 */
package com.weltaria.common.utils;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebSettings;

import com.weltaria.common.TestHost;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.policy.PrivacyHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DevicesUtilsTest {

    private final UserApp app = TestHost.app();
    private final ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    /**
     * The locale and time zone are captured here so that tearDown can restore them.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone zone = TimeZone.getDefault();

    /** Forgets consent, the per-process caches and the device id, as a new process would. */
    static void reset(boolean agree) throws Exception {
        // Only the in-memory caches are cleared; a stored device id survives, so tests that need a
        // new one blank DBT_DEVICEID themselves.
        for (String f : new String[]{"AndroidId", "IMEI", "IMSI", "ICCID", "Mac"}) {
            TestHost.setStatic(DevicesUtils.class, "mCached" + f, null);
        }
        TestHost.setStatic(PrivacyHelper.class, "alreadyAgree", agree);
        UserAppHelper.g_dbt_devceid = "";
    }

    @Before
    public void setUp() throws Exception {
        reset(true);
    }

    @After
    public void tearDown() throws Exception {
        reset(false);
        Locale.setDefault(locale);
        TimeZone.setDefault(zone);
    }

    private void androidId(String id) throws Exception {
        // A new android id needs a reset, or the cached one would still be returned.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, id);
        reset(true);
    }

    private static String uuid(String s) {
        // A name-based UUID of the string's bytes in the platform charset, the form the expected
        // device ids take.
        return UUID.nameUUIDFromBytes(s.getBytes()).toString();
    }

    @Test
    public void collectsIdsOnlyAfterConsent() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        tm.setDeviceId("861234");
        tm.setSubscriberId("460011234");
        tm.setSimSerialNumber("8986012345678901234567");
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);

        // Without consent every id is empty or null, even with all of them set up above.
        reset(false);
        assertEquals("", DevicesUtils.getDeviceId());
        assertEquals("", DevicesUtils.getIMEI());
        assertNull(DevicesUtils.getOAID());

        PrivacyHelper.enableTempAlreadyAgree();
        assertEquals("a1b2", UserApp.getAndroidId());
        assertEquals(uuid("a1b2"), UserApp.getDeviceId(false));
        assertEquals("861234", UserApp.getIMEI());
        assertEquals("460011234", UserApp.getIMSI());
        // Only the first 20 characters of the 22-digit SIM serial are returned.
        assertEquals("89860123456789012345", DevicesUtils.getICCID());
        assertEquals("aa:bb:cc:dd:ee:ff", UserApp.getLocalMacAddress(app));
        assertNotNull(DevicesUtils.getOAID());
        // Repeated calls give the same OAID.
        assertEquals(DevicesUtils.getOAID(), DevicesUtils.getOAID());
        assertEquals("", DevicesUtils.getCpuId()); // Build.SERIAL is "unknown" from O on

        androidId("other"); // a restart on a device whose id changed keeps the stored one
        assertEquals(uuid("a1b2"), DevicesUtils.getDeviceId());
    }

    @Test
    public void deviceIdBranches() throws Exception {
        // With this android id and no phone permission, the id is a random 36-character UUID based
        // neither on the android id nor on the IMEI.
        androidId("9774d56d682e549c");
        tm.setDeviceId("861234");
        String random = DevicesUtils.getDeviceId();
        assertEquals(36, random.length());
        assertNotEquals(uuid("9774d56d682e549c"), random);
        assertNotEquals(uuid("861234"), random);

        // Blanking the stored id and granting READ_PHONE_STATE makes the IMEI the source, even
        // with the same android id.
        SharedPreferencesUtil.getInstance().setString(app, "DBT_DEVICEID", "");
        reset(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals(uuid("861234"), DevicesUtils.getDeviceId());

        SharedPreferencesUtil.getInstance().setString(app, "DBT_DEVICEID", "");
        androidId(null); // no android id: the IMEI
        assertEquals(uuid("861234"), DevicesUtils.getDeviceId());
        SharedPreferencesUtil.getInstance().setString(app, "DBT_DEVICEID", "");
        reset(true);
        // In the same state, getDeviceId(true) gives an empty id and shows an error toast.
        assertEquals("", UserApp.getDeviceId(true));
        assertEquals("错误：不支持的设备", ShadowToast.getTextOfLatestToast());
        androidId("a1b2"); // the empty id is not kept
        assertEquals(uuid("a1b2"), UserApp.getDeviceId(true));
    }

    @Test
    public void phoneInfoNamesTheCarrier() throws Exception {
        // The first five IMSI digits pick the carrier name; an unknown prefix such as 46009 gives
        // an empty name.
        String[][] cases = {{"46000", "China Mobile"}, {"46002", "China Mobile"}, {"46001", "China Unicom"},
                {"46003", "China Telecom"}, {"46009", ""}};
        for (String[] c : cases) {
            reset(true);
            tm.setSubscriberId(c[0] + "123");
            assertTrue(c[0], DevicesUtils.getPhoneInfo().contains(",IMSI:" + c[0] + "123,SP:" + c[1] + ",TABLET:false"));
        }
        // The second form leaves out the IMSI and carries the locale as LANG.
        String info2 = DevicesUtils.getPhoneInfo2();
        assertTrue(info2, info2.contains(",SP:,LANG:en_US,TABLET:false"));
        assertFalse(info2.contains("IMSI"));

        ShadowBuild.setManufacturer("M");
        ShadowBuild.setProduct("P");
        ShadowBuild.setBrand("B");
        ShadowBuild.setModel("X");
        assertEquals("M,P,B,X", UserApp.getMode());
        // The 64-bit ABI list is used when it is non-empty, otherwise the 32-bit list.
        ShadowBuild.setSupported64BitAbis(new String[]{"arm64-v8a", "x86_64"});
        assertEquals("arm64-v8a,x86_64", DevicesUtils.getCpuAbi());
        ShadowBuild.setSupported64BitAbis(new String[0]); // a 32-bit-only phone
        ShadowBuild.setSupported32BitAbis(new String[]{"armeabi-v7a", "x86"});
        assertEquals("armeabi-v7a,x86", DevicesUtils.getCpuAbi());
        ShadowBuild.setVersionRelease("15");
        // The SDK level of the running environment comes first, then the release string set above.
        assertEquals("35,15", DevicesUtils.getOsVersion());
        RuntimeEnvironment.setQualifiers("xlarge");
        assertTrue(DevicesUtils.isTabletDevice(app));
    }

    @Test
    public void languageZoneAndCountry() throws Exception {
        // Each case gives a locale, the expected language code and the expected app language. Hong
        // Kong and traditional Taiwan map to tw and zh_TW, Macau to tw with no app language, es-MX
        // gives mx and en-US gives en.
        String[][] cases = {{"zh-TW", "tw", "zh_TW"}, {"zh-HK", "tw", "zh_TW"}, {"zh-MO", "tw", ""},
                {"zh-Hant-TW", "tw", "zh_TW"}, {"zh-CN", "cn", "zh_CN"}, {"zh", "cn", "zh_CN"},
                {"es-MX", "mx", ""}, {"es-ES", "es", ""}, {"en-US", "en", ""}};
        for (String[] c : cases) {
            Locale.setDefault(Locale.forLanguageTag(c[0]));
            assertEquals(c[0], c[1], DevicesUtils.getCurrentLanguage(app));
            assertEquals(c[0], c[2], DevicesUtils.getAppLanguage(app));
        }
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        assertEquals("GMT+08:00", DevicesUtils.getOsTimeZone(app));

        // The country comes from the SIM first, then the network, then the locale; here the locale
        // is the en-US left by the loop.
        assertEquals("us", DevicesUtils.getOsCountryCode(app)); // the locale's
        tm.setNetworkCountryIso("FR");
        assertEquals("fr", DevicesUtils.getOsCountryCode(app));
        tm.setSimCountryIso("JP");
        assertEquals("jp", DevicesUtils.getOsCountryCode(app));
        assertEquals(102, CountryCodeUtils.getCountryMCC(DevicesUtils.getOsCountryCode(app)));
        tm.setSimCountryIso("");
        // With no SIM country on a CDMA phone, the code read from ro.cdma.home.operator.numeric
        // decides the country, here kr.
        tm.setPhoneType(TelephonyManager.PHONE_TYPE_CDMA);
        ShadowSystemProperties.override("ro.cdma.home.operator.numeric", "45003");
        assertEquals("kr", DevicesUtils.getOsCountryCode(app));
    }

    @Test
    public void rootAndEmulatorChecks() throws Exception {
        TestHost.setMeta("UMENG_CHANNEL", "oppo");
        assertFalse(UserApp.isRootSystem());

        DBTLogger.setShowLog(true);
        // Before any android id is set here the app counts as an emulator. Setting one clears
        // that, and then the product sdk or the operator name Android each bring it back.
        assertTrue(DevicesUtils.isEmulator(app));
        androidId("a1b2");
        assertFalse(DevicesUtils.isEmulator(app));
        ShadowBuild.setProduct("sdk");
        assertTrue(DevicesUtils.isEmulator(app));
        ShadowBuild.setProduct("phone");
        tm.setNetworkOperatorName("Android");
        assertTrue(DevicesUtils.isEmulator(app));
        String logs = ShadowLog.getLogsForTag("DBT-BuglyManager").toString();
        // Each positive check logs its reason code to the BuglyManager tag, and the code 2 line
        // names the product.
        assertTrue(logs, logs.contains("原因:1") && logs.contains("原因:2 sdk,") && logs.contains("原因:5"));

        DevicesUtils.loadDeviceUAInMainThread(app);
        // The user agent is loaded by work posted to the main looper, so the looper must idle
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WebSettings.getDefaultUserAgent(app), DevicesUtils.getDeviceUA());
        assertNotEquals("", DevicesUtils.getDeviceUA());
    }
}
