/*
 * Opens a page showing the app's publication-number (版号) information, and reads that information
 * from the bundled asset banhao.txt. showBanhao builds a request URL and hands it to FeedBackAct.
 * To build it, getURLParamesBan collects the app key, version, package and channel, and getURL
 * serializes them to JSON, encrypts the JSON and appends it as ENCODE_DATA. The three public
 * readers each open banhao.txt on their own and skip blank lines, but keep different output: the
 * ISBN code, all lines joined by newlines, or a layout for portrait or landscape screens. Read
 * errors are caught and logged, so callers get a string back instead of an exception.
 */
package com.tallara.banhao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.UrlConstants;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.EncryptUtil;
import com.weltaria.common.utils.UnionIdUtils;
import com.tallara.feedback.FeedBackAct;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class BanhaoAPI {

    private static final String TAG = "DBT-BanhaoAPI";

    // ****************************************版号******************************************************
    //1.显示版号
    public static void showBanhao(Context context) {
        DBTLogger.LogD(TAG, "showBanhao");
        // The caller must pass an Activity; any other Context makes this cast throw
        // ClassCastException.
        final Activity activity = (Activity) context;
        Intent intent = new Intent(activity, FeedBackAct.class);
        String url = getURL(context);
        // The same URL is used as both the online and the offline address.
        intent.putExtra("onlineUrl", url);
        intent.putExtra("offlineUrl", url);
        intent.putExtra("title", "版号信息");
        activity.startActivity(intent);
    }

    private static final String BASE_URL = "/OpsServ/getBanhao.do";

    //拼接url，参数加密后放入ENCODE_DATA
    private static String getURL(Context context) {
        Map<String, String> reqParamMap = getURLParamesBan(context);
        String paramsJson = new Gson().toJson(reqParamMap);
        DBTLogger.LogD(TAG, "getURL paramsJson：" + paramsJson);
        // The encrypted JSON, not the plain map, is what goes into the query string.
        String encryParamsJson = EncryptUtil.DBT_DynamicEncrypt(paramsJson);
        DBTLogger.LogD(TAG, "getURL paramsJson：" + encryParamsJson);

        // The result has the form host + /OpsServ/getBanhao.do?ENCODE_DATA=<encrypted>&scVer=4,
        // where the host comes from UrlConstants.getUrlWithBackup; the encrypted text is appended
        // as is.
        String urlAll = new StringBuilder()
                .append(UrlConstants.getUrlWithBackup("http://ops.banhao-server.example"))
                .append(BASE_URL)
                .append("?").append("ENCODE_DATA=").append(encryParamsJson)
                .append("&scVer=4")
                .toString();
        DBTLogger.LogD(TAG, "getURL URL：" + urlAll);
        return urlAll;
    }

    /**
     * 获取url请求参数
     */
    private static Map<String, String> getURLParamesBan(Context context) {
        Map<String, String> phead = new HashMap<String, String>();
        // SDK-type apps send their dbt id as umengId and add proxy=1; all other app types send the
        // umeng app key and no proxy entry.
        if (AppType.SDK.equals(UserAppHelper.getAppType())) {
            phead.put("umengId", UnionIdUtils.getDbtId(UserAppHelper.curApp()));//dbt appkey
            phead.put("proxy", "1");
        } else {
            phead.put("umengId", UserAppHelper.getUmengAppKey());//umeng appkey
        }
        phead.put("appVer", UserAppHelper.getVersionName(context));
        phead.put("pkg", UserAppHelper.getAppPkgName(context));
        phead.put("chnl", UserAppHelper.getAppChannelStatic());
        DBTLogger.LogD(TAG, "getURLParamesBan map:" + phead.toString());
        return phead;
    }


    /**
     * Keeps the last line that contains "ISBN", strips ASCII spaces, ASCII colons, "出版物号" and
     * "ISBN", then puts "ISBN " back in front; e.g. "出版物号:ISBN 978-7-12" becomes "978-7-12" and
     * then "ISBN 978-7-12".
     */
    public static String getBanhaoCode() {
        String mckCode = "";
        try {
            Context context = UserAppHelper.curApp();
            AssetManager assetManager = context.getAssets();
            InputStream ins = assetManager.open("banhao.txt");
            InputStreamReader isr = new InputStreamReader(ins, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String str = null;
            String mck = "";
            while ((str = br.readLine()) != null) {
                // This check runs before trim, so whitespace-only lines still reach the ISBN test
                // and simply fail it.
                if (str.length() == 0) {
                    continue;
                }
                str = str.trim();
                // A later ISBN line overwrites an earlier one, so the last match wins.
                if (str.contains("ISBN")) {
                    mck = str;
                }
            }
            br.close();
            mckCode = mck.replace(" ", "").replace(":", "").replace("出版物号", "").replace("ISBN", "");
            // If no line contains "ISBN", mck stays empty and the result is just "ISBN ".
            mckCode = "ISBN " + mckCode;
        } catch (Exception e) {
            DBTLogger.LogD("版号文件未配置,或者读取错误。");
        }
        return mckCode;
    }


    /**
     * 读取版号文件的全部非空行
     */
    public static String getBanhaoString() {
        StringBuilder buffer = new StringBuilder();
        try {
            Context context = UserAppHelper.curApp();
            AssetManager assetManager = context.getAssets();
            InputStream ins = assetManager.open("banhao.txt");
            InputStreamReader isr = new InputStreamReader(ins, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String str = null;
            while ((str = br.readLine()) != null) {
                str = str.trim();
                if (str.length() == 0) {
                    continue;
                }
                // Each kept line is trimmed and ends with "\n", so the result ends with a newline
                // unless it is empty.
                buffer.append(str);
                buffer.append("\n");
            }
            br.close();
        } catch (Exception e) {
            UserAppHelper.LogD("版号信息未配置或者读取错误");
            e.printStackTrace();
        }
        DBTLogger.LogD(TAG, "getGameBanhao buffer:" + buffer.toString());
        return buffer.toString();
    }


    /**
     * Joins non-blank lines with no separator between them. In portrait a newline follows every
     * second line; in landscape one follows only the third line. For lines A B C D E, portrait
     * gives "AB\nCD\nE" and landscape gives "ABC\nDE".
     */
    public static String getBanhaoInGame(Activity activity) {
        StringBuffer buffer = new StringBuffer();
        try {
            AssetManager assetManager = activity.getAssets();
            InputStream ins = assetManager.open("banhao.txt");
            InputStreamReader isr = new InputStreamReader(ins, "UTF-8");
            BufferedReader br = new BufferedReader(isr);
            String str = null;
            // Counts only non-blank lines, so blank lines in the file do not shift where the
            // breaks fall.
            int index = 0;

            while ((str = br.readLine()) != null) {
                str = str.trim();
                if (str.length() == 0) {
                    continue;
                }
                index++;
                buffer.append(str);
                if (BaseActivityHelper.isPortrait(activity)) {
                    if (index % 2 == 0) {
                        buffer.append("\n");
                    }
                } else {
                    if (index == 3) {
                        buffer.append("\n");
                    }
                }
            }
            br.close();
        } catch (Exception e) {
            DBTLogger.LogD("版号文件未配置,或者读取错误。");
        }
        return buffer.toString();
    }
}
