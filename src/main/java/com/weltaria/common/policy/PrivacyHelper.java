/*
 * Decides whether the privacy and terms dialogs apply, opens those documents in a web page screen,
 * and records whether personal data may be collected. Both the visibility check and the local
 * document paths branch on the packaged AppLocation constant. A value of 1 means the foreign
 * build, which prefers per-language asset files. Any other value uses only the plain Chinese
 * assets, and only when the system language is "cn". Consent is cached in a static flag that is
 * filled from shared preferences on first check, or forced true by the foreign build or by
 * enableTempAlreadyAgree.
 */
package com.weltaria.common.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.FilesUtil;
import com.weltaria.common.utils.TypeUtil;
import com.tallara.feedback.FeedBackAct;

import java.util.Locale;

public class PrivacyHelper {

    private static final String TAG = "DBT-PrivacyHelper";

    /**
     * Once set true it is never reset by this class, so later checks skip the preference read.
     */
    private static boolean alreadyAgree = false;
    private static SharedPreferences mSharedPreferences;

    //同意前展示参数
    public static boolean isShowPrivacy(Context context) {
        boolean isShowPrivacy = false;
        boolean isForeign = false;
        String osLanguageISO = DevicesUtils.getCurrentLanguage(context);
        int appLocation = ContantReader.getAdsContantValueInt("AppLocation", 0);
        if (appLocation == 1) {
            isForeign = true;
        }
        DBTLogger.LogD(TAG,"osLanguageISO:" + osLanguageISO + ",isForeign:" + isForeign);

        String osLanguage = DevicesUtils.getOsLanguage(context);
        // Traditional-Chinese system locales (a tag containing "#Hant") count as not CN, so the
        // domestic build never shows the dialog for them.
        boolean isCN = !osLanguage.contains("#Hant");

        if (isForeign) {
            boolean hasXieyiFile = FilesUtil.assetFileExists(context, "xieyi.html");
            boolean hasPrivacyFile = FilesUtil.assetFileExists(context, "privacy.html");
            isShowPrivacy = (hasXieyiFile && hasPrivacyFile);
            // Example: privacy.html is missing, privacy_en.html and xieyi_en.html exist, and the
            // current language is "EN". The lowercased lookup finds both per-language files, so
            // the dialog is shown.
            if (!isShowPrivacy) {
                //如果存在分语言文件，用分语言文件来判断是否要显示
                String osLanguageISOLower = osLanguageISO.toLowerCase(Locale.ENGLISH);
                hasPrivacyFile = FilesUtil.assetFileExists(context, "privacy_" + osLanguageISOLower + ".html");
                hasXieyiFile = FilesUtil.assetFileExists(context, "xieyi_" + osLanguageISOLower + ".html");
                isShowPrivacy = (hasXieyiFile && hasPrivacyFile);
            }
        } else {
            if (!isCN) {
                isShowPrivacy = false;
            } else {
                // The domestic build shows the dialog only for a language string containing "cn",
                // and only when both generic asset files exist; every other language leaves it
                // false.
                if (osLanguageISO.contains("cn")) {
                    boolean hasXieyiFile = FilesUtil.assetFileExists(context, "xieyi.html");
                    boolean hasPrivacyFile = FilesUtil.assetFileExists(context, "privacy.html");
                    isShowPrivacy = (hasXieyiFile && hasPrivacyFile);
                }
            }
        }
        // The online ShowPolicy value defaults to 1, so without a server setting the decision
        // rests on the asset checks alone; any other value hides the dialog.
        int showPrivacy = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("ShowPolicy"), 1);
        return showPrivacy == 1 && isShowPrivacy;
    }

    //静态注册的方法
    @JavascriptInterface
    public static void gotoTermsServiceStatic(Activity activity) {
        // Both the online URL and the local asset path are handed to the viewer; the local path is
        // an empty string when no matching asset exists.
        String termsUrl = BaseActivityHelper.getOnlineConfigParams("TermsServiceUrl");
        String osLanguageISO = DevicesUtils.getCurrentLanguage(activity);
        String localPath = getUserAgreementLocalPath(activity, osLanguageISO);
        String title = activity.getResources().getString(R.string.xieyi_title);
        showWebView(activity, title, termsUrl, localPath);
    }

    @JavascriptInterface
    public static void gotoPrivacyPolicyStatic(Activity activity) {
        String privacyUrl = BaseActivityHelper.getOnlineConfigParams("PrivacyPolicyUrl");
        String osLanguageISO = DevicesUtils.getCurrentLanguage(activity);
        // Same flow as the terms page, using the privacy asset names and the privacy title.
        String localPath = getPrivacyPolicyLocalPath(activity, osLanguageISO);
        String title = activity.getResources().getString(R.string.privacy_title);
        showWebView(activity, title, privacyUrl, localPath);
    }


    public static void showWebView(Activity activity, String title, String onlineUrl, String offlineUrl) {
        // Returns without launching if there is no activity or it is already finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Intent intent = new Intent(activity, FeedBackAct.class);
        intent.putExtra("onlineUrl", onlineUrl);
        intent.putExtra("offlineUrl", offlineUrl);
        intent.putExtra("title", title);
        activity.startActivity(intent);
    }


    /**
     * In the domestic build only "cn" (any case) gets a path, and only if xieyi.html exists. The
     * foreign build tries xieyi_<language>.html first, then falls back to xieyi.html; for example,
     * language "Fr" looks for xieyi_fr.html. Returns an empty string when nothing matches.
     */
    private static String getUserAgreementLocalPath(Context context, String osLanguageISO) {
        int appLocation = ContantReader.getAdsContantValueInt("AppLocation", 0);
        String filePath = "";
        if (appLocation != 1) {
            if ("cn".equalsIgnoreCase(osLanguageISO)) {
                //中国地区，只用中文版
                if (FilesUtil.assetFileExists(context, "xieyi.html")) {
                    //assets下面存在 xieyi.html 这个文件
                    filePath = "file:///android_asset/xieyi.html";
                }
            }
        } else {
            //国外地区
            osLanguageISO = osLanguageISO.toLowerCase(Locale.ENGLISH);
            if (FilesUtil.assetFileExists(context, "xieyi_" + osLanguageISO + ".html")) {
                filePath = "file:///android_asset/xieyi_" + osLanguageISO + ".html";
            } else {
                if (FilesUtil.assetFileExists(context, "xieyi.html")) {
                    //assets下面存在 xieyi.html 这个文件
                    filePath = "file:///android_asset/xieyi.html";
                }
            }
        }
        return filePath;
    }

    /**
     * Mirrors getUserAgreementLocalPath with the privacy file names, so both documents resolve the
     * same way for a given language and build.
     */
    private static String getPrivacyPolicyLocalPath(Context context, String osLanguageISO) {
        int appLocation = ContantReader.getAdsContantValueInt("AppLocation", 0);
        String filePath = "";
        if (appLocation != 1) {
            if ("cn".equalsIgnoreCase(osLanguageISO)) {
                //中国地区，只用中文版
                if (FilesUtil.assetFileExists(context, "privacy.html")) {
                    //assets下面存在 privacy.html 这个文件
                    filePath = "file:///android_asset/privacy.html";
                }
            }
        } else {
            //国外地区
            osLanguageISO = osLanguageISO.toLowerCase(Locale.ENGLISH);
            if (FilesUtil.assetFileExists(context, "privacy_" + osLanguageISO + ".html")) {
                filePath = "file:///android_asset/privacy_" + osLanguageISO + ".html";
            } else {
                if (FilesUtil.assetFileExists(context, "privacy.html")) {
                    //assets下面存在 privacy.html 这个文件
                    filePath = "file:///android_asset/privacy.html";
                }
            }
        }
        return filePath;
    }

    public static boolean isAllowCollectUserInfoNorLogError(){
        boolean allowCollect = allowCollectUserInfo();
        if(!allowCollect){
            // Logs an error with two caller frames when consent is missing, to show where personal
            // data was requested too early.
            UserAppHelper.LogE("注意，国内应用隐私同意前，禁止调用隐私类信息，请检查是否调用ID等信息，联系开发人员，堆栈信息如下" +getStackTrace());
        }
        return allowCollect;
    }


    public static boolean allowCollectUserInfo(){
        if (alreadyAgree) {
            return true;
        }
        // The foreign build counts as consented without reading preferences, and the flag is
        // cached so later calls return at once.
        if (ContantReader.getAdsContantValueInt("AppLocation", 0) == 1) {
            alreadyAgree = true;
            UserAppHelper.LogD("allowCollectUserInfo", "App_location == 1");
            return true;
        }
        return getAlreadyAgree();
    }
    //临时视为已同意隐私
    public static void enableTempAlreadyAgree(){
        // Sets only the in-memory flag, not the stored preference, so it lasts until the process
        // ends.
        alreadyAgree = true;
    }

    private static boolean getAlreadyAgree(){
        // The preferences handle is opened once from the current application and reused, while the
        // stored flag is re-read on every call as long as consent is still false.
        if (mSharedPreferences == null) {
            mSharedPreferences = UserAppHelper.curApp().getSharedPreferences("DBTPrivacy", Context.MODE_PRIVATE);
        }
        alreadyAgree = mSharedPreferences.getBoolean("alreadyAgreeFlag", false);
        return alreadyAgree;
    }

    private static String getStackTrace(){
        StringBuffer tb = new StringBuffer();
        // Frames are taken at fixed indices 4 and 5 of the current stack, so which callers appear
        // depends on how deep this call sits.
        StackTraceElement st0 = Thread.currentThread().getStackTrace()[4];
        StackTraceElement st1 = Thread.currentThread().getStackTrace()[5];
        tb.append("\n");
        tb.append(st0.getClassName()).append(".").append(st0.getMethodName())
                .append("() line ").append(st0.getLineNumber()).append(": ").append("\n");

        tb.append(st1.getClassName()).append(".").append(st1.getMethodName())
                .append("() line ").append(st1.getLineNumber()).append(": ");
        return tb.toString();
    }

}
