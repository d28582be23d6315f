/*
 * Collects device identifiers, hardware and OS descriptors, locale and country codes, and emulator
 * and root signals through static methods that read Build fields, secure settings,
 * TelephonyManager, sysfs files and shell commands. The identifier getters first ask PrivacyHelper
 * whether user info may be collected and return an empty string (null for the OAID) when it may
 * not. Several then memoize their first lookup in a static field. getDeviceId stacks a
 * process-wide value in UserAppHelper over a SharedPreferences entry over a newly derived UUID, so
 * once stored the same id survives restarts. The user agent is filled asynchronously, so
 * getDeviceUA returns an empty string until loadDeviceUAInMainThread's posted task has run.
 */
package com.weltaria.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Debug;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import androidx.core.app.ActivityCompat;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.DBTChannel;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.DBTMiitManager;
import com.weltaria.common.policy.PrivacyHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * 获取设备的信息
 *
 */

public class DevicesUtils {
	public static final String TAG="DBT-DevicesUtils";
    /**
     * SharedPreferences key under which getDeviceId persists the derived id, read back on later
     * launches before any new id is derived.
     */
    private static final String DEVICEID = "DBT_DEVICEID";


    /**
     * Memo fields for the getters below; they are tested with TextUtils.isEmpty, so an empty or
     * null lookup is not remembered and the system call runs again on the next request.
     */
    private static String mCachedAndroidId;
    private static String mCachedIMEI;
    private static String mCachedIMSI;
    private static String mCachedICCID;
    private static String mCachedLocalMac;
    private static String mCachedMac;


    /***
     * 设备ID
     * 获取android的id
     * @return
     */
    public static String getAndroidId(){
        String androidId = "";
        // The consent check runs before the cache is read, so withdrawing consent hides even an
        // already cached Android ID.
        if(!PrivacyHelper.isAllowCollectUserInfoNorLogError()){
            return "";
        }

        if(TextUtils.isEmpty(mCachedAndroidId)) {
            try {
                androidId = Settings.Secure.getString(UserAppHelper.curApp().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                androidId = "";
            }
            // Settings.Secure.getString can return null; normalizing to empty keeps the result
            // non-null for callers such as getPhoneInfo.
            if (androidId == null){
                androidId = "";
            }
            mCachedAndroidId = androidId;
        }

        return mCachedAndroidId;
    }

    /***
     * 设备ID
     * 优先获取android的id
     * 如果失败则尝试获取 imei
     * 如果失败则随机UUID
     * 保存到 DBT_DEVICEID 中，做为全局变量
     * @return
     */
    public static String getDeviceId() {
        return getDeviceId(false);
    }
    /**
     * Resolution order is memory, then preferences, then derivation from the Android ID, then
     * IMEI, then a random UUID. When isMustQcdwSdk is true and no Android ID exists, the thrown
     * exception is caught, deviceId stays empty, a toast is shown and the empty value is stored,
     * so the next call tries again.
     */
    public static String getDeviceId(boolean isMustQcdwSdk) {
        if(!PrivacyHelper.isAllowCollectUserInfoNorLogError()){
            return "";
        }

        // A value already held in UserAppHelper wins, so preferences and system services are only
        // consulted once per process after success.
        if (!TextUtils.isEmpty(UserAppHelper.g_dbt_devceid)){
            return UserAppHelper.g_dbt_devceid;
        }else{
            String deviceId = SharedPreferencesUtil.getInstance().getString(UserAppHelper.curApp(), DEVICEID,
					"");
            // A non-empty persisted id is promoted into memory, keeping the id stable across
            // launches even if the Android ID later changes.
            if (!TextUtils.isEmpty(deviceId)){
                UserAppHelper.g_dbt_devceid = deviceId;
                return deviceId;
            }

            String androidId = getAndroidId();
            try {
                if (TextUtils.isEmpty(androidId) && isMustQcdwSdk){
                    throw new AppRuntimeException("错误：不支持的设备");
                } else if (!TextUtils.isEmpty(androidId) && !"9774d56d682e549c".equals(androidId)) {
                    // nameUUIDFromBytes is deterministic, so the same Android ID always yields the
                    // same UUID string. An Android ID equal to the literal compared on the branch
                    // above is handled like a missing one.
                    deviceId = UUID.nameUUIDFromBytes(androidId.getBytes("UTF-8")).toString();
                } else {
                    // Without READ_PHONE_STATE the IMEI cannot be read, so a random UUID is used
                    // instead.
                    if (ActivityCompat.checkSelfPermission(UserAppHelper.curApp(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED){
                        deviceId = UUID.randomUUID().toString();
                    }else{
                        String imei = ((TelephonyManager) UserAppHelper.curApp().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                        // IMEI values that are null, empty, "0" or start with "000" are rejected
                        // as unusable and replaced by a random UUID.
                        if (null == imei || imei.length() <= 0 || "0".equals(imei) || imei.startsWith("000")) {
                            deviceId = UUID.randomUUID().toString();
                        } else {
                            deviceId = UUID.nameUUIDFromBytes(imei.getBytes("UTF-8")).toString();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty id reaches here only when an exception skipped assignment; outside
            // isMustQcdwSdk mode a random UUID guarantees a non-empty result.
            if (TextUtils.isEmpty(deviceId)){
                if(isMustQcdwSdk){
                    UserAppHelper.showToast(UserAppHelper.curApp(),"错误：不支持的设备");
                }else{
                    deviceId = UUID.randomUUID().toString();
                }
            }
            // Writing both the in-memory field and preferences makes later calls stop at the first
            // or second check.
            UserAppHelper.g_dbt_devceid = deviceId;
            SharedPreferencesUtil.getInstance().setString(UserAppHelper.curApp(), DEVICEID, deviceId);
            return deviceId;
        }
    }

    /**
     * 获取 UUID
     * @return
     */
    public static String getUUID(){
        // A new random UUID on every call, unlike getDeviceId, which stays stable.
        return UUID.randomUUID().toString();
    }

    /**
     * 获取手机信息
     * @return
     */
    public static String getPhoneInfo() {
        // The IMSI begins with country and network digits; prefixes 46000 and 46002, 46001 and
        // 46003 each map to a carrier label, and any other or empty IMSI leaves sp empty.
        String imsi = getIMSI();
        String sp = "";
        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")){
                sp = "China Mobile";
            }else if(imsi.startsWith("46001")){
                sp = "China Unicom";
            }else if(imsi.startsWith("46003")){
                sp = "China Telecom";
            }
        }
        String androidId = getAndroidId();

        // Produces one comma-separated KEY:value line. The PhoneNo field is always empty, and the
        // CPU_ABI and IMSI fields are also empty when consent is not given, since their getters
        // are consent-gated.
        return String.format(Locale.ENGLISH, "ANDROID:%s,MANUFACTURER:%s,BRAND:%s,BOARD:%s,MODEL:%s,PRODUCT:%s,"
                        + "DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s,DEVICE:%s,FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,"
                        + "RADIO:%s,TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%s,RELEASE:%s,INCREMENTAL:%s,PhoneNo:%s,IMSI:%s,SP:%s,TABLET:%b",

				androidId, Build.MANUFACTURER, Build.BRAND, Build.BOARD, Build.MODEL, Build.PRODUCT,
				Build.DISPLAY, Build.HARDWARE, getCpuAbi(), Build.DEVICE, Build.FINGERPRINT, Build.BOOTLOADER, Build.HOST,
                Build.getRadioVersion(), Build.TAGS, Build.TIME, Build.TYPE, Build.USER, Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL, "", imsi, sp, isTabletDevice(UserAppHelper.curApp()));

    }

    /**
     * Same report as getPhoneInfo without the Android ID, IMSI and phone number fields, plus the
     * locale string as LANG; the IMSI is still read to derive the carrier label.
     */
    public static String getPhoneInfo2() {
        String imsi = getIMSI();
        String sp = "";
        if (!TextUtils.isEmpty(imsi)) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")){
                sp = "China Mobile";
            }else if(imsi.startsWith("46001")){
                sp = "China Unicom";
            }else if(imsi.startsWith("46003")){
                sp = "China Telecom";
            }
        }

        return String.format(Locale.ENGLISH, "MANUFACTURER:%s,BRAND:%s,BOARD:%s,MODEL:%s,PRODUCT:%s,"
                        + "DISPLAY:%s,HARDWARE:%s,CPU_ABI:%s,DEVICE:%s,FINGERPRINT:%s,BOOTLOADER:%s,HOST:%s,"
                        + "RADIO:%s,TAGS:%s,TIME:%s,TYPE:%s,USER:%s,SDK:%d,RELEASE:%s,INCREMENTAL:%s,SP:%s,LANG:%s,TABLET:%b",

                Build.MANUFACTURER, Build.BRAND, Build.BOARD, Build.MODEL, Build.PRODUCT,
                Build.DISPLAY, Build.HARDWARE, getCpuAbi(), Build.DEVICE, Build.FINGERPRINT, Build.BOOTLOADER, Build.HOST,
                Build.getRadioVersion(), Build.TAGS, Build.TIME, Build.TYPE, Build.USER, Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE, Build.VERSION.INCREMENTAL, sp, getOsLanguage(null), isTabletDevice(UserAppHelper.curApp()));

    }

    public static String getICCID() {
        if(!PrivacyHelper.isAllowCollectUserInfoNorLogError()){
            return "";
        }
        if(TextUtils.isEmpty(mCachedICCID)) {
            try {
                TelephonyManager tm = (TelephonyManager) UserAppHelper.curApp().getSystemService(Context.TELEPHONY_SERVICE);
                mCachedICCID = tm.getSimSerialNumber();
                // SIM serials longer than 20 characters are cut to their first 20. A null from the
                // telephony call is returned as is and, being empty, is looked up again next time.
                if (mCachedICCID != null && mCachedICCID.length() > 20) {
                    mCachedICCID = mCachedICCID.substring(0, 20);
                }
            } catch (Exception e) {
                mCachedICCID = "";
                e.printStackTrace();
            }
        }
        return mCachedICCID;
    }

    /**
     *  读取网卡地址文件获取 MAC 地址
     */
    @Deprecated
    public static String getLocalMacAddress() {
        if(!PrivacyHelper.isAllowCollectUserInfoNorLogError()){
            return "";
        }

        if(TextUtils.isEmpty(mCachedLocalMac)) {
            String macSerial = "";
            try {
                String str = "";

                // Runs a shell cat on the wlan0 address file and keeps only the first output line,
                // trimmed.
                Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
                InputStreamReader ir = new InputStreamReader(pp.getInputStream());
                LineNumberReader input = new LineNumberReader(ir);

                while (null != str) {
                    str = input.readLine();
                    if (str != null) {
                        macSerial = str.trim();// 去空格
                        break;
                    }
                }
                input.close();
                pp.destroy();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // Falls back to the eth0 address file, upper-cased and cut to 17 characters, the
            // length of six hex pairs with five separators such as "AA:BB:CC:DD:EE:FF". Shorter
            // content makes substring throw, which is caught and leaves macSerial empty.
            if (macSerial == null || "".equals(macSerial)) {
                try {
                    String filePath = "/sys/class/net/eth0/address";
                    macSerial = loadFileAsString(filePath).toUpperCase().substring(0, 17);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            mCachedLocalMac = macSerial;
        }
        return mCachedLocalMac;
    }


    /**
     * Reads the whole file in 4096-character chunks until read returns -1, appending only the
     * count actually read each time.
     */
    private static String loadFileAsString(String path) throws Exception {
        FileReader reader = new FileReader(path);
        StringBuilder builder = new StringBuilder();
        char[] buffer = new char[4096];
        int readLength = reader.read(buffer);
        while (readLength >= 0) {
            builder.append(buffer, 0, readLength);
            readLength = reader.read(buffer);
        }
        reader.close();
        return builder.toString();
    }

    /**
     * A null context falls back to the current application; MacAddress.getMac does the actual
     * lookup. Setting the cache to empty first means a missing context yields an empty string
     * rather than null.
     */
    public static String getLocalMacAddress(Context baseContext) {
        if(!PrivacyHelper.isAllowCollectUserInfoNorLogError()){
            return "";
        }


        if(TextUtils.isEmpty(mCachedMac)) {
            mCachedMac = "";
            if(baseContext == null){
                baseContext = UserAppHelper.curApp();
            }
            if (baseContext != null){
                DBTLogger.LogD("test, doInitAppInMainProcess getLocalMacAddress end");
                mCachedMac = MacAddress.getMac(baseContext);
            }
        }
        return mCachedMac;
    }

    public static String getCpuId() {
        if(!PrivacyHelper.isAllowCollectUserInfoNorLogError()){
            return "";
        }
		String cpuId = "";
		try {
			// Build.SERIAL; a null value or the placeholder "unknown" in any letter case is
			// reported as empty.
			cpuId = Build.SERIAL;
		} catch (Exception e) {
		}
		if(cpuId == null || cpuId.equalsIgnoreCase("unknown")) {
			cpuId = "";
		}
		return cpuId;
	}



    /**
     * Unlike the pure Build readers, this is consent-gated, so getPhoneInfo's CPU_ABI field is
     * empty without consent. Example: a 64-bit list {"arm64-v8a"} gives "arm64-v8a"; a device with
     * only the 32-bit list {"armeabi-v7a","armeabi"} gives "armeabi-v7a,armeabi".
     */
    public static String getCpuAbi() {
        String cpuAbi = "";
        if(!PrivacyHelper.isAllowCollectUserInfoNorLogError()){
            return "";
        }
        try {
            // Before Lollipop the one or two legacy ABI fields are joined; from Lollipop on, the
            // 64-bit list is preferred and the 32-bit list is used when the 64-bit one is null or
            // empty.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                if (TextUtils.isEmpty(Build.CPU_ABI2)) {
                    cpuAbi = Build.CPU_ABI;
                } else {
                    cpuAbi = Build.CPU_ABI + "," + Build.CPU_ABI2;
                }

            } else {
                if (null != Build.SUPPORTED_64_BIT_ABIS && Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                    for (int i = 0; i < Build.SUPPORTED_64_BIT_ABIS.length; i++) {
                        if (i == 0) {
                            cpuAbi = Build.SUPPORTED_64_BIT_ABIS[i];
                        } else {
                            cpuAbi += ("," + Build.SUPPORTED_64_BIT_ABIS[i]);
                        }
                    }
                } else if (null != Build.SUPPORTED_32_BIT_ABIS) {
                    for (int i = 0; i < Build.SUPPORTED_32_BIT_ABIS.length; i++) {
                        if (i == 0) {
                            cpuAbi = Build.SUPPORTED_32_BIT_ABIS[i];
                        } else {
                            cpuAbi += ("," + Build.SUPPORTED_32_BIT_ABIS[i]);
                        }
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }

        return cpuAbi;
    }

    /**
     * Caches the TelephonyManager device id; any exception, including a missing permission, and a
     * null result both yield an empty string, which is retried on the next call.
     */
    public static String getIMEI() {
        if(!PrivacyHelper.isAllowCollectUserInfoNorLogError()){
            return "";
        }
        if(TextUtils.isEmpty(mCachedIMEI)) {
            try {
                TelephonyManager tm = (TelephonyManager) UserAppHelper.curApp().getSystemService(Context.TELEPHONY_SERVICE);
                mCachedIMEI = tm.getDeviceId();
            } catch (Exception e) {
                mCachedIMEI = "";
            }
            if (mCachedIMEI == null) {
                mCachedIMEI = "";
            }
        }
        return mCachedIMEI;
    }


    /**
     * Same caching and empty-on-failure rules as getIMEI, but for the subscriber id used by both
     * getPhoneInfo methods.
     */
    public static String getIMSI() {
        if(!PrivacyHelper.isAllowCollectUserInfoNorLogError()){
            return "";
        }
        if(TextUtils.isEmpty(mCachedIMSI)) {
            try {
                TelephonyManager tm = (TelephonyManager) UserAppHelper.curApp().getSystemService(Context.TELEPHONY_SERVICE);
                mCachedIMSI = tm.getSubscriberId();
            } catch (Exception e) {
                mCachedIMSI = "";
            }
            if (mCachedIMSI == null) {
                mCachedIMSI = "";
            }
        }
        return mCachedIMSI;
    }

    /**
     * 返回设备型号
     *
     * @return
     */
    public static String getMode() {
        // Joins four Build fields in the fixed order manufacturer, product, brand, model.
        return Build.MANUFACTURER + "," + Build.PRODUCT + "," + Build.BRAND + "," + Build.MODEL;
    }

    /**
     * 是否root过的
     * @return
     */
    public static boolean isRootSystem() {
        // Builds on the one channel compared here always report not rooted. Otherwise the first su
        // binary found in any of the five listed directories returns true; exceptions are ignored
        // and count as not found.
        String umengChannel = ChannelUtil.instance().getUmengChannel();
        if(DBTChannel.OPPO.equals(umengChannel)){
            return false;
        }
        String suDirs[] = {"/system/bin/", "/system/xbin/", "/system/sbin/", "/sbin/", "/vendor/bin/"};
        try {
            for (String dir : suDirs) {
                File file = new File(dir + "su");
                if (file.exists()) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }

        return false;
    }


    /**
     * 返回手机系统版本号
     *
     * @return
     */
    public static String getOsVersion() {
        // Formats as "SDK_INT,RELEASE", for example "33,13".
        String ver = Build.VERSION.SDK_INT + ",";
        ver += Build.VERSION.RELEASE;
        return ver;
    }

    /**
     * 返回手机系统语言
     *
     * @return
     */
    public static Locale getOsLocale(Context context) {
        // The context argument is not read. From Android N the first entry of the default
        // LocaleList is used, earlier the default Locale.
        Locale loc = null;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            LocaleList localeList =  LocaleList.getDefault();
            loc = localeList.get(0);
        }else{
            loc = Locale.getDefault();
        }
        return loc;
    }

    /**
     * Locale.toString gives forms such as "zh_CN" or "en_US"; the matching in getCurrentLanguage
     * and getAppLanguage relies on this underscore form.
     */
    public static String getOsLanguage(Context context) {
        return getOsLocale(context).toString();
    }

    /**
     * 获取系统语言
     *
     * @return
     */
    public static String getOsLanguageOnlyLanguage(Context context) {
        return getOsLocale(context).getLanguage();
    }

    /**
     * 获取系统语言/地区（cn,tw,mx，其余返回语言码）
     * @param context
     * @return
     */
    public static String getCurrentLanguage(Context context){
        // Examples: zh_TW, zh_HK or zh_MO give "tw"; any other Chinese locale gives "cn"; es_MX
        // gives "mx"; es_ES gives "es"; fr_FR gives "fr".
        String lan = getOsLanguageOnlyLanguage(context);
        String osLanguage = getOsLanguage(context);
        if (lan.equals(Locale.CHINESE.getLanguage())) {
            if(osLanguage.contains("zh_HK") || osLanguage.contains("zh_TW") || osLanguage.contains("zh_MO")){
                lan = "tw";
            }else{
                lan = "cn";
            }
        }
        else if(lan.equals("es")){
            if(osLanguage.contains("es_MX") ) {
                lan = "mx";
            }
        }
        return lan;
    }
    /**
     * 返回手机系统时区
     *
     * @return
     */
    public static String getOsTimeZone(Context context) {
        // Short display name of the default zone with daylight saving ignored; the context is not
        // read.
        return TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
    }

    /**
     * 返回国家码(CN,US)
     * @return
     */
    public static String getOsCountryCode(Context context) {
        // Tries the SIM country, then the network country, then the configured locale's country;
        // only two-letter codes are accepted from telephony, and the result is lower-cased.
        String result = "";

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null)
        {
            // 获取当前SIM卡的国家码
            String simCountryIso = tm.getSimCountryIso();
            if((simCountryIso != null)&&(simCountryIso.length()==2)) {
                result = simCountryIso.toLowerCase();
            }
            else {
                int phoneType = tm.getPhoneType();
                String networkCountryIso;
                // For CDMA phones the network country comes from the home operator system property
                // instead of TelephonyManager.
                if(phoneType==TelephonyManager.PHONE_TYPE_CDMA) {
                    networkCountryIso = getCDMACountryIso();
                } else {
                    networkCountryIso = tm.getNetworkCountryIso();
                }
                if((networkCountryIso != null)&&(networkCountryIso.length()==2)) {
                    result = networkCountryIso.toLowerCase();
                }
            }
        }

        // Locale fallback when telephony gave nothing usable; it can still end empty if the locale
        // has no country part.
        if(result == null || result.length() != 2) {
            Locale loc;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                loc = context.getResources().getConfiguration().getLocales().get(0);
            }else {
                loc = context.getResources().getConfiguration().locale;
            }
            if(loc!=null) {
                result = loc.getCountry();
            }
            result = result.toLowerCase();
        }
        return result;
    }

    /**
     * Reads the home operator numeric system property through reflection on SystemProperties.get
     * and maps its first three digits, the mobile country code, to an upper-case ISO code.
     * Example: "310004" gives 310 and so "US". An unlisted code, an empty property, or text too
     * short or non-numeric yields null through the default case or the catch.
     */
    private static String getCDMACountryIso(){
        try {

            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            String cdmaOperator = (String) get.invoke(c, "ro.cdma.home.operator.numeric");

            if(cdmaOperator ==null || cdmaOperator.length() == 0){
                return null;
            }

            int mcc = Integer.parseInt(cdmaOperator.substring(0,3));
            String cdmaCountryCode = null;
            switch (mcc) {
                case 460:
                    cdmaCountryCode = "CN";
                    break;
                case 414:
                    cdmaCountryCode = "MM";
                    break;
                case 232:
                    cdmaCountryCode = "AT";
                    break;
                case 204:
                    cdmaCountryCode = "NL";
                    break;
                case 312:
                case 310:
                case 316:
                case 311:
                    cdmaCountryCode = "US";
                    break;
                case 434:
                    cdmaCountryCode = "UZ";
                    break;
                case 330:
                    cdmaCountryCode = "PR";
                    break;
                case 455:
                    cdmaCountryCode = "MO";
                    break;
                case 262:
                    cdmaCountryCode = "DE";
                    break;
                case 619:
                    cdmaCountryCode = "SL";
                    break;
                case 255:
                    cdmaCountryCode = "UA";
                    break;
                case 634:
                    cdmaCountryCode = "SD";
                    break;
                case 247:
                    cdmaCountryCode = "LV";
                    break;
                case 283:
                    cdmaCountryCode = "AM";
                    break;
                case 450:
                    cdmaCountryCode = "KR";
                    break;
                default:
                    return null;
            }
            return cdmaCountryCode;
        }
        catch (Exception e){
            return null;
        }
    }


    /**
     * Reduces the OS locale to "zh_TW", "zh_CN" or empty. Example: "zh_TW", "zh_HK_#Hant" and
     * "zh_SG" all become "zh_TW"; "zh_CN" and bare "zh" become "zh_CN"; "en_US" becomes empty. The
     * TW, HK and SG patterns are checked before the CN ones.
     */
    public static String getAppLanguage(Context context) {

        String curLang = getOsLanguage(context);
        if(TextUtils.isEmpty(curLang)){
            return "";
        }else{
            String upperLang = curLang.toUpperCase(Locale.ENGLISH);
            boolean bMatch1 = upperLang.matches("^.*ZH_.*TW.*$");
            boolean bMatch2 = upperLang.matches("^.*ZH_.*HK.*$");
            boolean bMatch3 = upperLang.matches("^.*ZH_.*SG.*$");
            boolean bMatch4 = upperLang.matches("^.*ZH_.*CN.*$");
            boolean bMatch5 = "ZH".equals(upperLang);
            String appLang = "";
            if(bMatch1||bMatch2||bMatch3) {
                appLang = "zh_TW";
            }else if(bMatch4||bMatch5){
                appLang = "zh_CN";
            }
            return appLang;
        }

    }

    public static boolean isTabletDevice(Context context) {
        // Screen size classes LARGE and XLARGE count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 是否运行在模拟器中
     */
    public static boolean isEmulator(Context context){

        // Checks run in order and stop at the first hit, which is reported with its reason number
        // through BaseActivityHelper.reportError. Any exception makes the method return true.
        try {
            String androidId = "";
            try {
                // The Android ID is read directly here, not through the consent-gated
                // getAndroidId, so an empty result reflects the device rather than the privacy
                // setting.
                androidId = Settings.Secure.getString(UserAppHelper.curApp().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                androidId = "";
            }
            String operatorName = ((TelephonyManager) UserAppHelper.curApp().getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();

            boolean isEmulator1 = TextUtils.isEmpty(androidId);
            if (isEmulator1){
                BaseActivityHelper.reportError(context,"测试到模拟器了,原因:1");
                return isEmulator1;
            }

            // Reason 2 matches Build fields against values found on SDK system images, then
            // reports those fields for diagnosis.
            boolean isEmulator2 = "google_sdk".equals(Build.PRODUCT)
                    || "sdk".equals(Build.PRODUCT)
                    || "generic".equals(Build.BOARD)
                    || "goldfish".equals(Build.HARDWARE)
                    || "generic".equals(Build.VERSION.CODENAME)
                    || "sdk".equals(Build.MODEL)
                    || Build.MODEL.contains("Android SDK built for x86");
            if (isEmulator2){
                BaseActivityHelper.reportError(context,String.format(Locale.ENGLISH, "测试到模拟器了,原因:2 %s,%s,%s,%s,%s,%s,%s", Build.PRODUCT, Build.BOARD, Build.BRAND, Build.DEVICE, Build.MODEL, Build.HARDWARE, Build.VERSION.CODENAME));
                return isEmulator2;
            }

            // An attached debugger counts only in non-debug builds, so debugging a development
            // build is not flagged.
            boolean isEmulator3 = Debug.isDebuggerConnected()&&!UserAppHelper.isDebugVersion();
            if (isEmulator3){
                BaseActivityHelper.reportError(context,"测试到模拟器了,原因:3");
                return isEmulator3;
            }

            // Reason 5 is a network operator name equal to "Android", ignoring case.
            boolean isEmulator5 = "Android".equalsIgnoreCase(operatorName);
            if (isEmulator5){
                BaseActivityHelper.reportError(context,"测试到模拟器了,原因:5");
                return isEmulator5;
            }

            return false;
        }catch (Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 判断是否运行在模拟器上
     */
    public static boolean isRunningInEmualtor() {
        // Runs getprop for ro.kernel.qemu, writes exit to the process, waits for it, then parses
        // the first output line. Only the value 1 gives true; empty output makes readLine return
        // null and parseInt throw, which yields false.
        boolean isEmulator = false;
        Process process = null;
        DataOutputStream os = null;
        try {
            String kernelVersion = "getprop ro.kernel.qemu";
            process = Runtime.getRuntime().exec(kernelVersion);
            os = new DataOutputStream(process.getOutputStream());
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    process.getInputStream(), "GBK"));
            os.writeBytes("exit\n");
            os.flush();
            process.waitFor();
            isEmulator = Integer.parseInt(br.readLine()) == 1;
        } catch (Exception e) {
            isEmulator = false;
        } finally {
            // Closing and destroying in finally releases the process even after a failure; errors
            // here are swallowed.
            try {
                if (os != null) {
                    os.close();
                }
                process.destroy();
            } catch (Exception e) {
            }
        }
        UserAppHelper.LogD("com.droider.checkqemu", "run finally");
        return isEmulator;
    }
    
    /**
     * Returns null rather than an empty string when consent is missing; otherwise DBTMiitManager,
     * obtained from DBTClient, supplies the value.
     */
    public static String getOAID(){
        String oaid = null;
        if(PrivacyHelper.isAllowCollectUserInfoNorLogError()){
            oaid = DBTClient.getManager(DBTMiitManager.class).getOAID();
        }
        return oaid;
    }

    /**
     * Written only by the task posted from loadDeviceUAInMainThread and empty until that task
     * runs.
     */
    private static String deviceUA = "";

    public static String getDeviceUA(){
        return deviceUA;
    }

    public static void loadDeviceUAInMainThread(final Context context){
        // Posting to the main looper runs the lookup on the main thread; even when called from the
        // main thread the value is set later, not before this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                deviceUA = WebSettings.getDefaultUserAgent(context);
            }
        });
    }
    
}
