/*
 * Reads the asset BackName.json and returns its "backname" string. getJson loads the whole asset
 * into one string, and getBackName parses it as a JSON object, turning any read or parse failure
 * into null.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.json.JSONObject;

/**
 * Desc   :
 * utils模式，读取assets中配置的后缀名
 */
public class RenameBackTransferUtils {

    private static final String BACKNAME_FILE = "BackName.json"; // 存放后缀名
    private static final String BACKNAME_KEY = "backname";

    private static RenameBackTransferUtils instance;

    public static RenameBackTransferUtils getInstance() {
        if (instance == null) {
            synchronized (RenameBackTransferUtils.class) {
                if (instance == null) {
                    instance = new RenameBackTransferUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the asset is missing, the JSON is malformed, the key is absent, or its
     * value is empty.
     */
    public String getBackName(Context context) {
        String backName = null;
        String json;
        try {
            json = getJson(context, BACKNAME_FILE);
            JSONObject obj = new JSONObject(json);
            backName = obj.getString(BACKNAME_KEY);
            if (!TextUtils.isEmpty(backName)) {
                return backName;
            }
        } catch (Exception e) {
            DBTLogger.PublicLogD("获取后缀失败，文件不存在或格式错误");
            e.printStackTrace();
        }
        return null;
    }

    private String getJson(Context context, String fileName) throws Exception {
        StringBuilder stringBuilder = new StringBuilder();
        AssetManager assetManager = context.getAssets();
        BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName)));
        String line;
        while ((line = bf.readLine()) != null) {
            // Lines are joined without separators, which is enough for JSON because newlines
            // between tokens are only whitespace.
            stringBuilder.append(line);
        }
        bf.close();
        return stringBuilder.toString();
    }

}
