package com.weltaria.common.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.BuglyManager;
import com.weltaria.common.managers.DBTClient;
import com.tallara.feedback.FeedbackAPI;

import java.util.List;

/**
 * Desc   :
 * utils模式，用户反馈评论，相关跳转等
 */
public class UserFeedbackUtils {

    /**
     * A feedback interface
     */
    public static void showFeedback(Context context) {
        FeedbackAPI.showFeedback(context);
    }

    /**
     * Returns true when a store activity, the store app or the EMUI feedback screen was started,
     * and false when every attempt failed. fbCurMk4NoFindApp decides whether a missing channel
     * store is reported as a caught exception and, on EMUI, replaced by the feedback screen.
     */
    public static boolean gotoMaket(Context context, String pkgName, String pubChannelApp, boolean fbCurMk4NoFindApp) {
        boolean isGp = false;
        // display market activity hide inter ad
        UserAppHelper.setAllowShowInter(false);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + pkgName));
        // pubChannelApp may be null; the package is pinned only when it is non-null and installed.
        boolean appExists = UserAppHelper.checkInstallPkg(context, pubChannelApp);
        UserAppHelper.LogD("即将跳转市场：pubChannelApp：" + pubChannelApp + ", is install:" + appExists + ", 当前设备系统：" + OSUtils.getRomType().ordinal());
        // isGp set here marks that the intent is pinned, which later selects the store-app
        // fallback instead of an immediate error message.
        if (pubChannelApp != null && appExists) {
            intent.setPackage(pubChannelApp);
            isGp = true;
        } else {
            UserAppHelper.LogD("即将跳转市场：原渠道不存在");
            if (fbCurMk4NoFindApp) {
                DBTClient.getManager(BuglyManager.class).postCatchedException(new Throwable("跳转评价时，安装渠道非当前市场渠道"));
                // On EMUI the feedback screen replaces the store jump and true is returned without
                // trying the intent.
                if (OSUtils.getRomType() == OSUtils.ROM.EMUI) {
                    BaseActivityHelper.showFeedback(context);
                    return true;
                }
            }
        }

        try {
            context.startActivity(intent);
            UserAppHelper.LogD("好评1启动");
            // Any successful start, pinned or not, makes the result true.
            isGp = true;
        } catch (Exception e) {
            if (isGp) {
                // doOpenApp's boolean becomes the result; when it is false the package is cleared
                // and the system chooses a handler for the same market URI.
                isGp = UserAppHelper.getInstance().doOpenApp(pubChannelApp);
                if (isGp) {
                    UserAppHelper.LogD("好评2启动");
                } else {
                    //兜底逻辑：找不到市场后，直接让系统选择启动跳转
                    intent.setPackage(null);
                    try {
                        context.startActivity(intent);
                        isGp = true;
                        UserAppHelper.LogD("好评3启动");
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        UserAppHelper.showMessage(context, context.getString(R.string.hint),
                                context.getString(R.string.no_market_hint));
                    }
                }
            } else {
                e.printStackTrace();
                UserAppHelper.showMessage(context, context.getString(R.string.hint),
                        context.getString(R.string.no_market_hint));
            }
        }

        return isGp;
    }

    /**
     * Jump to the application market of the mobile phone
     *
     * @param activity activity
     */
    public static boolean showComment(Context activity) {
        return gotoMaket(activity, UserAppHelper.getAppPkgName(activity), CommonUtil.getChannelApp(), true);
    }

    public static boolean showCommentForResult(Activity context) {
        // A null activity falls back to the top tracked activity, and false is returned when there
        // is none either.
        if (context == null) context = UserAppHelper.getTopAct();
        if (context == null) return false;
        boolean isGp = false;
        // The same 119 is checked in commentResult; both constants must stay equal for the result
        // to be recognised.
        final int RESULT_MARKET_ACTIVITY = 119;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + UserAppHelper.curApp().getPackageName()));
        String pubChannelAPP = CommonUtil.getChannelApp();
        if (pubChannelAPP != null && UserAppHelper.checkInstallPkg(context, pubChannelAPP)) {
            intent.setPackage(pubChannelAPP);
            isGp = true;
        }
        try {
            context.startActivityForResult(intent, RESULT_MARKET_ACTIVITY);
            isGp = true;
            UserAppHelper.LogD("好评1启动");
        } catch (Exception e) {
            if (isGp) {
                boolean success = false;
                try {
                    PackageManager pm = context.getPackageManager();
                    PackageInfo packageinfo = pm.getPackageInfo(pubChannelAPP, 0);

                    Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                    resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    resolveIntent.setPackage(packageinfo.packageName);
                    List<ResolveInfo> resolveinfoList = pm.queryIntentActivities(resolveIntent, 0);
                    // An empty launcher query makes next() throw NoSuchElementException, which is
                    // caught, leaving success false so the unpinned intent is tried.
                    ResolveInfo resolveinfo = resolveinfoList.iterator().next();
                    if (resolveinfo != null) {
                        String packagename = resolveinfo.activityInfo.packageName;
                        String className = resolveinfo.activityInfo.name;
                        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
                        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                        ComponentName cn = new ComponentName(packagename, className);
                        launchIntent.setComponent(cn);
                        context.startActivityForResult(launchIntent, RESULT_MARKET_ACTIVITY);
                        isGp = true;
                        success = true;
                        UserAppHelper.LogD("好评2启动");
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                if (!success) {
                    //兜底逻辑：找不到市场后，直接让系统选择启动跳转
                    intent.setPackage(null);
                    try {
                        context.startActivityForResult(intent, RESULT_MARKET_ACTIVITY);
                        isGp = true;
                        UserAppHelper.LogD("好评3启动");
                    } catch (Exception ee) {
                        ee.printStackTrace();
                        // This path and the unpinned failure below are the only ones that return
                        // false after an attempt.
                        isGp = false;
                        UserAppHelper.showToastInThread(UserAppHelper.curApp(), context.getString(R.string.no_market_hint), true);
                    }
                }
            } else {
                e.printStackTrace();
                UserAppHelper.showToastInThread(UserAppHelper.curApp(), context.getString(R.string.no_market_hint), true);
            }
        }
        return isGp;
    }

    public static boolean commentResult(int requestCode, int resultCode, Intent data) {
        final int RESULT_MARKET_ACTIVITY = 119;
        // Any result for request 119 counts whatever resultCode is, so returning from the store
        // without acting still gives true.
        if (RESULT_MARKET_ACTIVITY == requestCode) {
            String pub = UserAppHelper.getSharePrefParamValue("COMMENT", "");
            // The timestamp is written only when no value is stored, so later matches keep the
            // first recorded time.
            if (pub == null || "".equals(pub)) {
                UserAppHelper.setSharePrefParamValue("COMMENT", TypeUtil.getCurDateTimeStr());
            }
            return true;
        }
        return false;
    }

    /**
     * 跳转市场
     *
     * @return 不弹兜底拦截的跳转接口
     */
    public static boolean gotoMaket(Context activity, String pckName, String pubChannelAPP) {
        // Passes false, so a missing channel store is neither reported nor replaced by the EMUI
        // feedback screen.
        return gotoMaket(activity, pckName, pubChannelAPP, false);
    }
}
