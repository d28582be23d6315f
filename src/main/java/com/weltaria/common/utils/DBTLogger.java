/*
 * Wraps Android logging in two paths. The LogD, LogE and LogI calls write only when the showLog
 * switch is on or the app is a debug build. The Public variants always write. init sets the switch
 * once from the build mode, a saved preference or a marker file, and setShowLog can change it
 * later.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.util.Log;

import com.weltaria.common.Constant;
import com.weltaria.common.UserAppHelper;

import java.io.File;

public class DBTLogger {

    private static final String TAG = "DBT-SDK_DEV";
    private static final String TAG_PUBLIC = "DBT-SDK";

    /**
     * Public and mutable, so any caller may turn developer logging on or off directly.
     */
    public static boolean showLog = false;

    public static void setShowLog(boolean isShowLog) {
        showLog = isShowLog;
    }

    public static void LogD(String msg) {
        LogD(TAG,msg);
    }

    public static void LogD(String tag, String msg) {
        log(tag, msg, 0);
    }

    public static void LogE(String msg) {
        LogE(TAG,msg);
    }

    public static void LogE(String tag, String msg) {
        log(tag, msg, 1);
    }

    public static void LogI(String msg) {
        LogI(TAG,msg);
    }

    public static void LogI(String tag, String msg) {
        log(tag, msg, 2);
    }

    private static void log(String tag, String msg, int logLevel){
        // A null tag or message drops the entry silently. Level codes are 0 for debug, 1 for error
        // and 2 for info; any other value writes nothing.
        if (tag != null && msg != null) {
            if (showLog || UserAppHelper.isDebugVersion()) {
                if(logLevel == 0){
                    Log.d(tag, msg);
                }else if(logLevel == 1){
                    Log.e(tag, msg);
                }else if(logLevel == 2){
                    Log.i(tag, msg);
                }
            }
        }
    }

    public static void PublicLogI(String msg){
        PublicLogI(TAG_PUBLIC,msg);
    }

    public static void PublicLogI(String tag, String msg) {
        publicLog(tag,msg,2);
    }

    public static void PublicLogD(String msg){
        PublicLogD(TAG_PUBLIC,msg);
    }

    public static void PublicLogD(String tag, String msg) {
        publicLog(tag,msg,0);
    }

    public static void PublicLogE(String msg){
        PublicLogE(TAG_PUBLIC,msg);
    }

    public static void PublicLogE(String tag, String msg) {
        publicLog(tag,msg,1);
    }

    private static void publicLog(String tag, String msg, int logLevel){
        if (tag != null && msg != null) {
            // Uses the same level codes as log but checks no switch, so these lines appear in
            // release builds too.
            switch (logLevel){
                case 0:
                    Log.d(tag, msg);
                    break;
                case 2:
                    Log.i(tag, msg);
                    break;
                case 1://保留位
                    Log.e(tag, msg);
                    break;
            }
        }
    }

    public static boolean isShowLog() {
        return showLog;
    }

    public static void init(Context context) {
        showLog = getLogSwitch(context);
    }

    private static boolean getLogSwitch(Context context) {
        // Checks run in order: the debug constant, then the "apptool_log" preference equal to
        // "true", then a file named after the app key under a fixed external cache folder. The
        // first check that passes enables logging; otherwise logging stays off.
        if (Constant.DEBUGMODE) {
            return true;
        }
        // 获取 Sharedf中开关设置
        String savedSwitch = SharedPreferencesUtil.getInstance().getString(context, "apptool_log", "");
        if ("true".equals(savedSwitch)) {
            return true;
        }
        //仍然是默认值
        //检测某个文件是否存在(debug)
        String checkFile = "/storage/emulated/0/Android/data/com.android.tools/cache/" + CommonUtil.getAppKey(Constant.sAppType.name, context);
        File file = new File(checkFile);
        if (file.exists()) {
            return true;
        }
        return false;
    }

}
