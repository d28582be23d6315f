/*
 * Loads the ad config from the app's assets and serves it. Ad zones are looked up by type and by
 * position in file order, and adapter lists by type key. loadConfig must run before any lookup,
 * and UserApp calls it in onCreate; until then, zone lookups return null and the adapter map is
 * empty.
 */
package com.jh.sdk;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.controllers.DAUAdPlatAdpaterConfig;
import com.jh.utils.DAULogger;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The ad config that the app ships in assets/DAUConfig.json: the app id, the ad zones with their
 * platforms, and the adapter classes of each ad type with the platform each serves.
 */
public class DAUAdzManager {

    private static final String CONFIG_FILE = "DAUConfig.json";
    private static DAUAdzManager instance;

    public String appId = "";
    public String adsUpMoreDtl = "0";
    public String chanl_TestAB = "";
    private final List<DAUAdzBaseConfig> adzs = new ArrayList<>();
    private final HashMap<String, List<DAUAdPlatAdpaterConfig>> adapterClass = new HashMap<>();

    public static DAUAdzManager getInstance() {
        if (instance == null) {
            instance = new DAUAdzManager();
        }
        return instance;
    }

    public void loadConfig(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(CONFIG_FILE), StandardCharsets.UTF_8)) {
            // A parse error, a missing asset, or a missing appId, adzs or adapters stops the load
            // at that point; the catch below only logs it and keeps whatever was read so far.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            Gson gson = new Gson();
            appId = root.get("appId").getAsString();
            // Optional keys keep their previous values when absent.
            adsUpMoreDtl = root.has("adsUpMoreDtl") ? root.get("adsUpMoreDtl").getAsString() : adsUpMoreDtl;
            chanl_TestAB = root.has("chanl_TestAB") ? root.get("chanl_TestAB").getAsString() : chanl_TestAB;
            adzs.clear();
            for (JsonElement adz : root.getAsJsonArray("adzs")) {
                // Interstitial zones get the subclass so getIntersConfig can cast them; Gson fills
                // the fields by JSON key name.
                boolean inters = adz.getAsJsonObject().get("adzType").getAsInt() == DAULocalConfig.ADS_TYPE_INTERS;
                adzs.add(gson.fromJson(adz, inters ? DAUInterstitialConfig.class : DAUAdzBaseConfig.class));
            }
            adapterClass.clear();
            for (Map.Entry<String, JsonElement> type : root.getAsJsonObject("adapters").entrySet()) {
                List<DAUAdPlatAdpaterConfig> list = new ArrayList<>();
                for (JsonElement adapter : type.getValue().getAsJsonArray()) {
                    // The same JSON object supplies the class name and, through Gson, the
                    // platform's distribution fields.
                    String name = adapter.getAsJsonObject().get("adapter").getAsString();
                    try {
                        // Class.forName throws when the class is not in the app, and that drops
                        // only this entry.
                        list.add(new DAUAdPlatAdpaterConfig(Class.forName(name), gson.fromJson(adapter, DAUAdPlatDistribConfig.class)));
                    } catch (ClassNotFoundException e) { // a network whose SDK the app left out
                        DAULogger.LogDByDebug("ad adapter not in the app, left out: " + name);
                    }
                }
                // Every type key gets a list, which is empty when none of its classes load.
                adapterClass.put(type.getKey(), list);
            }
            DAULogger.LogDByDebug("ad config loaded: appId " + appId + ", " + adzs.size() + " adzs");
        } catch (Exception e) {
            DAULogger.LogDByDebug("ad config not loaded: " + e);
        }
    }

    /**
     * The index-th ad zone of the type, or null.
     */
    private DAUAdzBaseConfig getConfig(int adzType, int index) {
        for (DAUAdzBaseConfig config : adzs) {
            // Because of the &&, index counts down only on zones of the type: for inters A, banner
            // B, inters C, index 1 skips A and returns C. A negative index never matches.
            if (config.adzType == adzType && index-- == 0) {
                return config;
            }
        }
        return null;
    }

    public DAUAdzBaseConfig getConfig(int adzType) {
        return getConfig(adzType, 0);
    }

    /**
     * showIndex 0 is the normal interstitial, 1 the home one.
     */
    public DAUInterstitialConfig getIntersConfig(int adzType, int showIndex) {
        // adzType must be ADS_TYPE_INTERS, because other zones are plain DAUAdzBaseConfig and the
        // cast would throw ClassCastException; a null result passes through.
        return (DAUInterstitialConfig) getConfig(adzType, showIndex);
    }

    /**
     * index 0 is the cold splash, 1 the hot one.
     */
    public DAUAdzBaseConfig getSplashConfig(int adzType, int index) {
        return getConfig(adzType, index);
    }

    public HashMap<String, List<DAUAdPlatAdpaterConfig>> getAdapterClass() {
        // Returns the live map, so a later loadConfig changes what callers already hold.
        return adapterClass;
    }
}
