/*
 * Routes analytics calls from one static entry point out to several reporting backends. initSDK
 * starts each backend and loads the saved ad counters, and the lifecycle hooks (onResume/onPause,
 * foreground/background) pass on to the backends that need them. The onEvent overloads always send
 * to a fixed set of backends. onNewEvent first goes through StatisticFilter and then sends only to
 * the backends chosen by the platform constants, checked with containsPlatform. onEventByAds
 * counts interstitial shows, interstitial clicks and video clicks in static fields backed by
 * shared preferences, and reports a level event when a count reaches a threshold.
 */
package com.tallara.common.statistic;

import android.app.Activity;
import android.content.Context;

import com.android.volley.VolleySingleton;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.statistic.DBTStatisticsAgent;
import com.weltaria.common.statistic2.DBTStatistics2;
import com.weltaria.common.utils.DBTLogger;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class StatisticHelper {
	private static final String TAG = "DBT-StatisticHelper";
	/**
	 * Platform IDs for onNewEvent. ALL (0) given alone, or no IDs at all, selects every branch in
	 * onNewEvent; see containsPlatform.
	 */
	public static final int ALL = 0;
	public static final int DBT = 1;
	public static final int UMENG = 2;
	public static final int APPSFLYER = 3;
	public static final int FIREBASE = 4;
	public static final int TOUTIAO = 5;
	public static final int HUAWEI = 6;
	public static final String SP_EVENT_LABEL_INTERS_SHOW = "inters_show_level";
	public static final String SP_EVENT_LABEL_INTERS = "inters_click_level";
	public static final String SP_EVENT_LABEL_VIDEO = "video_click_level";
	public static final String ACTION_LABEL_INTERS = "inters_click";
	public static final String ACTION_LABEL_VIDEO = "video_click";
	/**
	 * Parallel to ads_clcik_levels. A count equal to the value at index i reports the level at
	 * that same index, so both arrays must keep the same length.
	 */
	public static final int[] ads_clcik_nums = {1, 3, 5, 10, 20, 50, 100, 200, 500, 1000};
	public static final int[] ads_clcik_levels = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
	/**
	 * In-memory copies of the counts stored under the SP_EVENT_LABEL keys. They are loaded in
	 * initSDK and written back on every increment.
	 */
	public static int intersShowNum = 0;
	public static int intersClickNum = 0;
	public static int videoClickNum = 0;

	/**
	 * Must run before onEventByAds. The counters are read from shared preferences only at the end
	 * of this method, so an increment made earlier starts from 0 and overwrites the stored count.
	 */
	public static void initSDK(Context context, ExecutorService threadPool) {
		logD("统计SDK初始化(Application)");
		DBTStatisticsAgent.init(context, VolleySingleton.getInstance(context).getRequestQueue(), threadPool);
		DBTStatistics2.init(context, VolleySingleton.getInstance(context).getRequestQueue(), threadPool);
		UmengHelper.initSDK(context, threadPool);

		if(UserAppHelper.isShowLog()) {
			HWAnalyticHelper.showLog();
		}
		HWAnalyticHelper.initSDK();

		DBTClient.getManager(FirebaseManager.class).init(context);
		// One config flag, false by default, sets delayed reporting for both of the backends
		// started below.
		boolean delayReport = ContantReader.getAdsContantValueBool("delayReportStatistic", false);
		AppsflyerHelper.initSDK(UserAppHelper.curApp(), delayReport);
		ToutiaoAnalyticsHelper.initSDK(UserAppHelper.curApp(), delayReport);
		NDStatisticHelper.initSDK(UserAppHelper.curApp());
		// wifi统计
		WifiAnalyticsHelper.init(UserAppHelper.curApp());
		new OnLineTimeHelper().registOnlineTimeCallback(context);
		intersShowNum = UserAppHelper.getSharePrefParamIntValue(SP_EVENT_LABEL_INTERS_SHOW, 0);
		intersClickNum = UserAppHelper.getSharePrefParamIntValue(SP_EVENT_LABEL_INTERS, 0);
		videoClickNum = UserAppHelper.getSharePrefParamIntValue(SP_EVENT_LABEL_VIDEO, 0);
	}
	
	public static void initSDKInGameAct(Activity context) {
		logD("统计SDK初始化(GameAct)");
		UmengHelper.initSDKInGameAct(context);
	}
	
	public static void setDebugMode(boolean isDebug) {
		logD("设置Debug模式:" + isDebug);
		UmengHelper.setDebugMode(isDebug);
	}
	
	public static void onResume(Activity act) {
		logD("统计SDK-onResume");
		UmengHelper.onResume(act);
		ToutiaoAnalyticsHelper.onResume(act);
		WifiAnalyticsHelper.onResume(act);
	}

	public static void onPause(Activity act) {
		logD("统计SDK-onPause");
		UmengHelper.onPause(act);
		ToutiaoAnalyticsHelper.onPause(act);
		WifiAnalyticsHelper.onPause(act);
	}
	
	public static void onAppEnterBackground(final Context context) {
		logD("统计SDK进入后台");
		DBTStatisticsAgent.instance().exeTaskNow();	// 异步提交通知队列
		DBTStatistics2.instance().exeTaskNow(); 
		
		UmengHelper.onAppEnterBackground(context);


			// The background event goes through onNewEvent with ALL, so StatisticFilter can
			// suppress it. The onEvent call below is not filtered.
			onNewEvent("app_background", ALL);

		onEvent(context, "app", "app_background");
	}
	
	public static void onAppEnterForeground(final Context context) {
		logD("统计SDK进入前台");
		// The retention report runs on every foreground only when this config flag is on; it
		// defaults to false.
		if(ContantReader.getAdsContantValueBool("onAppEnterForegroundReportDayStart", false))
			onEventNextDayStart(UserAppHelper.curApp());

		UmengHelper.onAppEnterForeground(context);

		onNewEvent("app_foreground", ALL);

		onEvent(context, "app", "app_foreground");
	}

	public static void onEvent(Context context, String eventId) {
		logD("统计SDK-事件统计：" + eventId);
		DBTStatisticsAgent.onEvent(eventId);

		DBTClient.getManager(FirebaseManager.class).onEvent(eventId);
	}
	
	public static void onEvent(Context context, String eventId, String label) {
		logD("统计SDK-事件统计：" + eventId + ",label:" + label);
		DBTStatisticsAgent.onEvent(eventId, label);

		DBTClient.getManager(FirebaseManager.class).onEvent(eventId, label);
	}

	/**
	 * Unlike the other onEvent overloads, this one skips DBTStatisticsAgent. The map goes to
	 * Firebase as is, and when it is non-null it also goes to NDStatisticHelper as Gson JSON.
	 */
	public static void onEvent(Context context, String eventId, HashMap<String, Object> params) {
		logD("统计SDK-事件统计：" + eventId + ",param:" + params);

		DBTClient.getManager(FirebaseManager.class).onEventMap(eventId, params);
		if (params != null) {
			NDStatisticHelper.onEvent(eventId,new Gson().toJson(params));
		}
	}

	/**
	 * 上报新统计事件到指定渠道，platforms为空或仅含ALL时上报全部渠道
	 * @param eventId
	 * @param platforms 上报渠道
	 */
	public static void onNewEvent(String eventId, int... platforms) {
		// The filter runs first, so an event it rejects reaches no backend at all.
		if(!StatisticFilter.getInstance().onNewEventFilter(eventId, platforms)) {
			logD("统计SDK-新统计：" + eventId + " [SET FILTER]");
			return;
		}
		logD("统计SDK-新统计：" + eventId);
		if (containsPlatform(DBT, platforms))
			NDStatisticHelper.onEvent(eventId);
		if (containsPlatform(APPSFLYER, platforms))
			AppsflyerHelper.onFilterEvent(eventId);
		if(containsPlatform(FIREBASE, platforms))
			DBTClient.getManager(FirebaseManager.class).onEvent(eventId);
		if (containsPlatform(HUAWEI, platforms))
			HWAnalyticHelper.onEvent(eventId, null);

	}

	/**
	 * Turns a JSON object string into a map, using top-level keys only; nested values stay as the
	 * org.json objects. Any parse failure is printed, and the event is then dropped without being
	 * sent.
	 */
	public static void onNewEvent(String eventId, String properties, int... platforms) {
		try {
			HashMap<String, Object> map = new HashMap<>();
			JSONObject jsonObject = new JSONObject(properties);
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				map.put(key, jsonObject.get(key));
			}

			onNewEvent(eventId, map, platforms);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void onNewEvent(String eventId, HashMap<String, Object> properties, int... platforms) {
		// Null or empty properties fall back to the overload without properties, so the event is
		// still reported, under that overload's own filter.
		if(properties == null || properties.isEmpty()) {
			logD("统计SDK-新统计参数为空，执行onNewEvent(eventId, platforms)函数");
			onNewEvent(eventId, platforms);
		}else {
			if(!StatisticFilter.getInstance().onNewEventFilter(eventId, properties, platforms)) {
				logD("统计SDK-新统计：" + eventId + " [SET FILTER], properties:" + properties.toString());
				return;
			}
			logD("统计SDK-新统计：" + eventId + ", properties:" + properties.toString());
			if (containsPlatform(DBT, platforms))
				NDStatisticHelper.onEvent(eventId, new Gson().toJson(properties));
			if (containsPlatform(APPSFLYER, platforms))
				AppsflyerHelper.onFilterEvent(eventId, properties);
			if(containsPlatform(FIREBASE, platforms))
				DBTClient.getManager(FirebaseManager.class).onEventMap(eventId, properties);
			if (containsPlatform(HUAWEI, platforms))
				HWAnalyticHelper.onEvent(eventId,properties);
		}
	}

	/**
	 * Example: with {} or {ALL}, any platform gives true. With {DBT, FIREBASE}, asking for
	 * FIREBASE gives true. With {ALL, APPSFLYER}, asking for DBT gives false, because ALL only
	 * counts when it is the sole entry.
	 */
	public static boolean containsPlatform(int platform, int... platforms) {
		if(platforms == null || platforms.length == 0 || (platforms.length == 1 && platforms[0] == 0))
			return true;
		
		for(int p : platforms) {
			if(platform == p)
				return true;
		}
		return false;
	}
	
	public static void onEvent(Context context, String eventId, int n) {
		logD("统计SDK-事件统计：" + eventId + ",n:" + n);
		DBTStatisticsAgent.onEvent(eventId, n);

		DBTClient.getManager(FirebaseManager.class).onEvent(eventId, n);
	}
	
	public static void onEvent(Context context, String eventId, String label, int n) {
		logD("统计SDK-事件统计：" + eventId + ",label:" + label + ",n:" + n);
		DBTStatisticsAgent.onEvent(eventId, label, n);

		DBTClient.getManager(FirebaseManager.class).onEvent(eventId, label, n);
	}
	
	public static void onEventDuration(Context context, String eventId, int ms) {
		logD("统计SDK-时长统计：" + eventId + ",ms:" + ms);
		DBTStatisticsAgent.onEventDuration(eventId, ms);

		// Without a label, "////" is passed in the label slot to both helpers.
		AppsflyerHelper.onEventDuration(context, eventId, "////", ms);
		FirebaseHelper.onEventDuration(context, eventId, "////", ms);
	}
	
	public static void onEventDuration(Context context, String eventId, String label, int v, int ms) {
		logD("统计SDK-时长统计：" + eventId + ",label:" + label + ",ms:" + ms);
		DBTStatisticsAgent.onEventDuration(eventId, label, v, ms);

		AppsflyerHelper.onEventDuration(context, eventId, label, ms);
		FirebaseHelper.onEventDuration(context, eventId, label, ms);
	}

	public static void onEventByAds(final String ads_tag) {
		logD("统计SDK-广告行为：" + ads_tag);
		// Tags ending in "click" go to two helpers, but only the two exact click labels are
		// counted. The interstitial show tag is counted but not passed on. Every other tag, and
		// null, does nothing.
		boolean isOtherAds = ads_tag != null && ads_tag.endsWith("click");
		if(isOtherAds) {
			FirebaseHelper.onEventByAds(ads_tag);
			DBTStatisticHelper.onEventByAds(ads_tag);

			if(ACTION_LABEL_INTERS.equals(ads_tag)) {
				intersClickNum++;
				handleAdsClickNum(UserAppHelper.curApp(), SP_EVENT_LABEL_INTERS, intersClickNum);
			}else if (ACTION_LABEL_VIDEO.equals(ads_tag)) {
                videoClickNum++;
				handleAdsClickNum(UserAppHelper.curApp(), SP_EVENT_LABEL_VIDEO, videoClickNum);
            }
		}else if(ads_tag != null && ads_tag.equals("dbtAds_itst_show")) {
			intersShowNum++;
			handleAdsClickNum(UserAppHelper.curApp(), SP_EVENT_LABEL_INTERS_SHOW, intersShowNum);
		}
		
	}
	
	/**
	 * Saves the new count before looking up a level. Example: a count of 5 matches index 2 and
	 * reports level 3. A count of 4 matches nothing, so no event is sent. Counts above 1000 never
	 * report again.
	 */
	private static void handleAdsClickNum(Context context, final String event_key, int click_num) {
		UserAppHelper.setSharePrefParamIntValue(event_key, click_num);
		
		int ads_level = -1;
		for(int i = 0; i < ads_clcik_nums.length; i++) {
			if(click_num == ads_clcik_nums[i]) {
				ads_level = i;
				break;
			}
		}
		
		if(ads_level >= 0)
			onEventByAdsClickNum(context, event_key, ads_clcik_levels[ads_level]);
	}
	
	private static void onEventByAdsClickNum(Context context, String event_key, int level) {
		AppsflyerHelper.onEventByAdsClickNum(context, event_key, level);
		DBTStatisticHelper.onEventByAdsClickNum(context, event_key, level);
		logD("统计SDK-触发广告行为累计，事件名：" + event_key + "，等级：" + level);

			HashMap<String, Object> properties = new HashMap<>();
			properties.put("level",level);
			// The properties are never empty here, so this takes the filtered path with
			// properties. The event name is the preference key, such as "inters_click_level".
			onNewEvent(event_key, properties, UMENG, APPSFLYER, FIREBASE);

	}

	/**
	 * Only logs; nothing is sent to any backend.
	 */
	public static void onEventValue(Context context, String eventId, HashMap<String, String> paramsMap, int ms) {
		logD("统计SDK-计算型数值统计：" + eventId + ",pamas:" + paramsMap.toString() + ",ms:" + ms);
	}
	
	public static void onEventOrder(String orderId, String status) {
		logD("统计SDK-顺序事件：" + orderId + ",label:" + status);
		DBTStatistics2.onEvent(orderId, status);
	}
	
	public static void onEventRevenue(Float amount, String type, String productId, String currencyCode) {
		logD("统计SDK-上报购买信息：" + amount + ",contentType:" + type + ",contentId:" + productId + ",currency:" + currencyCode);
		AppsflyerHelper.onEventRevenue(amount, type, productId, currencyCode);
		ToutiaoAnalyticsHelper.onEventRevenue(amount, type, productId, currencyCode);
	}
	
	public static void onEventNextDayStart(Context context) {
		logD("统计SDK-上报留存");
		DBTStatisticHelper.onEventNextDayStart(context);
		AppsflyerHelper.onEventNextDayStart(context);
	}

	public static void onPageStart(String pageName) {
		logD("统计SDK-页面开始");
		UmengHelper.onPageStart(pageName);
	}
	
	public static void onPageEnd(String pageName) {
		logD("统计SDK-页面结束");
		UmengHelper.onPageEnd(pageName);
	}
	
	public static void onLevelStart(String level) {
		logD("统计SDK-游戏等级开始");
		UmengHelper.onLevelStart(level);
	}

	public static void onLevelFail(String level) {
		logD("统计SDK-游戏等级失败");
		UmengHelper.onLevelFail(level);
	}

	public static void onLevelFinish(String level) {
		logD("统计SDK-游戏等级完成");
		UmengHelper.onLevelFinish(level);
	}

	public static void onBuyItem(String item, int amount, double price) {
		logD("统计SDK-购买道具:" + item + ", number:" +amount + ", price" + price);
		UmengHelper.onBuyItem(item, amount, price);
	}

	public static void onEventOnLineTime(Long onLineTimeMs, int level){
		logD("统计SDK-获取App使用时长：" + onLineTimeMs);
		AppsflyerHelper.onEventOnLineTime(onLineTimeMs, level);
		ToutiaoAnalyticsHelper.onEventOnLineTime(onLineTimeMs, level);
	}
	
	public static void onEventOnLineTimeNum(int level){
		logD("统计SDK-App使用时长等级:" + level);
		DBTStatisticHelper.onEventOnLineTimeNum(level);
		AppsflyerHelper.onEventOnLineTimeNum(level);

		HashMap<String, Object> properties = new HashMap<>();
		properties.put("level",level);
		// Sent through BaseActivityHelper.onNewEvent rather than this class's overload.
		BaseActivityHelper.onNewEvent("app_run_level", properties);
	}

	/**
	 * 把json格式字符串解析成HashMap<String,Object>，值保留为JsonElement
	 */
	public static HashMap<String, Object> jsonStringToMap(String jsonStr){
		// The custom deserializer keeps each top-level value as its JsonElement, so numbers and
		// nested objects are not converted. A top-level value that is not an object fails in
		// getAsJsonObject.
		Gson gson = new GsonBuilder().registerTypeAdapter(new TypeToken<HashMap<String,Object>>() {}.getType(), new JsonDeserializer<HashMap<String, Object>>() {
            @Override
            public HashMap<String, Object> deserialize(
                    JsonElement json, Type typeOfT, JsonDeserializationContext context)
                    throws JsonParseException {
                HashMap<String, Object> treeMap = new HashMap<>();
                JsonObject jsonObject = json.getAsJsonObject();
                Set<Map.Entry<String, JsonElement>> entrySet = jsonObject.entrySet();
                for (Map.Entry<String, JsonElement> entry : entrySet) {
                    treeMap.put(entry.getKey(), entry.getValue());
                }
                return treeMap;
            }
        }).create();
		//该处使用到的是谷歌的GSON解析依赖包，需要倒入谷歌GSON的jar包
        return gson.fromJson(jsonStr, new TypeToken<HashMap<String, Object>>() {}.getType());
	}

	/**
	 * Every log line from this class goes under the one TAG.
	 */
	protected static void logD(String msg) {
		DBTLogger.LogD(TAG, msg);
	}
}
