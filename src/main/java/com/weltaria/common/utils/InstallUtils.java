/*
 * Reads install facts about the running package from PackageManager and shared preferences, and
 * launches a system installer for an APK file. Install and update times come straight from
 * PackageInfo, while the install version is kept in preferences so it can be compared with the
 * current version name. isFirstLaunch caches its answer in a static field, so only the first call
 * in a process reads and flips the stored flag.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.weltaria.common.AppType;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.BuglyManager;
import com.weltaria.common.managers.DBTClient;

import java.io.File;

/**
 * Desc   :
 * utils模式，获取应用安装时间相关
 */
public class InstallUtils {

    private InstallUtils() {}

    // 懒加载单例
    public static InstallUtils getInstance() {
        if (instance == null) {
            instance = new InstallUtils();
        }
        return instance;
    }

    private static InstallUtils instance;

    public static final String TAG = "DBT-InstallUtils";

    // 获取当前应用（游戏）安装的时间
    public long getCurrentInstallTime(Context cxt) {
        try {
            // Returns lastUpdateTime, not firstInstallTime, so after an in-place update this is
            // the update time in milliseconds; any failure gives 0.
            return cxt.getPackageManager().getPackageInfo(cxt.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 获取用户首次安装时间
     */
    public static long getFirstInstallTime(Context context) {
        long installTime = 0;
        try {
            installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            // The reference string has 13 characters, so a value with 14 or more digits, or one of
            // 0 or below, is reported as a caught exception, and the value is still returned
            // unchanged.
            if (String.valueOf(installTime).length() > "1586346885710".length() || installTime <= 0) {
                Throwable throwable = new Throwable("获取获取首次安装时间异常：" + installTime);
                DBTClient.getManager(BuglyManager.class).postCatchedException(throwable);
            }

            return installTime;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    // 安装指定的apk文件
    public int installApk(Context ctx, File file) {
        // Returns 0 when there is no context or file; the result is 1 only after an installer
        // activity was started.
        if (ctx == null || !file.exists()) {
            UserAppHelper.LogD(TAG, "路径不存在或者ctx为空");
            return 0;
        }
        UserAppHelper.LogD(TAG, "开始安装Apk:" + file.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_VIEW);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //临时授权
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Uri apkUri = FilesUtil.getFileUri(ctx, file);
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        // Checking for a matching activity first means startActivity runs only when something
        // handles the APK MIME type, rather than throwing.
        boolean result = ctx.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        if (result) {
            ctx.startActivity(intent);
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * 检测包名是否安装 true为安装,false为未安转
     *
     * @param context
     * @param packageName 传入包名
     * @return
     */
    public boolean checkInstallPkg(Context context, String packageName) {
        PackageManager manager = context.getPackageManager();
        try {
            manager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }

    }

    /**
     * 判断安装的版本和当前的版本是否相同
     */
    public boolean isInstallVersion(Context context) {
        String installVersion = null;
        String curVersion = null;
        if (context != null) {
            installVersion = getInstallVersion(context);
            curVersion = UserAppHelper.getVersionName(context);
        }
        // Both values stay null without a context, and an empty saved version also counts as a
        // mismatch, so this is true only for a non-empty install version equal to the current
        // version name.
        return installVersion != null && installVersion.length() > 0 && installVersion.equals(curVersion);

    }

    private static String SHARED_PREFERENCES_FILE = "AppLaunchPref";
    private static String FIRST_LAUNCH_KEY = "FirstLaunch";
    private static Boolean firstLaunch;

    public boolean isFirstLaunch(Context context) {
        if (firstLaunch == null) {
            SharedPreferences sharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES_FILE,
                    Context.MODE_PRIVATE);
            // Default true treats a missing key as a first launch; the key is then written as
            // false with apply, while the static field keeps returning true for the rest of this
            // process.
            firstLaunch = sharedPreferences.getBoolean(FIRST_LAUNCH_KEY, true);
            if (firstLaunch) {
                sharedPreferences.edit().putBoolean(FIRST_LAUNCH_KEY, false).apply();
            }
        }
        return firstLaunch;
    }

    /**
     * 获取安装时安装版本号
     */
    public String getInstallVersion(Context cxt) {
        if (cxt != null) {
            if (AppType.COCOS_GAME_APP.equals(UserAppHelper.getAppType())) {
                SharedPreferences prefs = cxt.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
                // For Cocos apps, a zero user_firstPlayTime means the current version is reported;
                // otherwise the stored string is returned, possibly empty.
                if (prefs.getInt("user_firstPlayTime", 0) == 0) {
                    return UserAppHelper.getVersionName(cxt);
                }

                return prefs.getString("user_installVersion", "");
            } else {
                String curVersion = UserAppHelper.getVersionName(cxt);
                String savedVersion = UserAppHelper.getSharePrefParamValue("user_installVersion", "");
                // For other app types the first call stores the current version name, and later
                // calls return that first stored value even after an upgrade.
                if (TextUtils.isEmpty(savedVersion)) {
                    UserAppHelper.setSharePrefParamValue("user_installVersion", curVersion);
                } else {
                    curVersion = savedVersion;
                }
                return curVersion;
            }
        }
        return "";
    }

}
