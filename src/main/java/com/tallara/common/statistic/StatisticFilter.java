/*
 * Process-wide singleton that checks new-style statistic events and tracks which game, mode and
 * level is being played. onNewEventFilter returns false only when UI and element events fall
 * outside a per-user sampling bucket; all other events pass. For game, mode and level events it
 * adds a total_count read from the "GAME_PARAM" preferences, which is raised only by the start
 * event of each kind. Start events also update the current game, mode and level, clearing the
 * lower values when a higher one changes. getGameProperties then reports that state.
 */
package com.tallara.common.statistic;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.newstatistic.utils.TypeUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;

import java.util.HashMap;

/**
 * 新统计过滤器
 */
public class StatisticFilter  {
	private static final String TAG = "DBT-StatisticFilter";
	private static StatisticFilter instance;
	/**
	 * 0 means the user's sampling bucket has not been loaded yet; once loaded it stays cached for
	 * the life of the instance.
	 */
	private int mRatio = 0;
	private String mGameName;
	private String mModeName;
	private int mModeLevel;
	private static Object lock = new Object();
	/**
	 * Double-checked locking on lock, so the instance is created only once.
	 */
	public static StatisticFilter getInstance(){
		if(instance == null){
			synchronized (lock){
				if(instance == null){
					instance = new StatisticFilter();
				}
			}
		}
		return instance;
	}

	/**
	 * Adds total_count to params for the game, mode and level cases, so params must be non-null
	 * there. The value arguments are not read, and ids not listed here return true unchanged.
	 */
	public boolean onNewEventFilter(String event_id, HashMap<String, Object> params, int... value){
		boolean isLibcoreEvent = true;
		switch (event_id){
			case "ui_open":
			case "ui_close":
			case "element_use":
				isLibcoreEvent = UIAndElementFilter();
				break;
			case "start":
			case "gaming":
				// String.valueOf turns a missing key into the text "null", so game_name is never a
				// null reference here.
				String game_name = String.valueOf(params.get("game_name"));
				boolean isStart = event_id.equals("start");
				// Only "start" raises the count; "gaming" reads it. Two starts then a gaming event
				// give 1, 2, 2.
				params.put("total_count", getGameCount(game_name, isStart));
				if (isStart){
					//切换游戏时重置模式名和关卡等级
					if (mGameName != null && game_name != null && !mGameName.equals(game_name)){
						mModeName = "";
						mModeLevel = 0;
					}
					mGameName = game_name;
				}
				break;
			case "mode_start":
			case "mode_gaming":
				String mode_game = String.valueOf(params.get("game_name"));
				String mode_name = String.valueOf(params.get("mode_name"));
				// The key is "game_mode", e.g. "g1_easy", or "" when the game name is empty.
				String modeKey = TextUtils.isEmpty(mode_game)?"":mode_game+"_"+mode_name;
				params.put("total_count", getGameCount(modeKey, event_id.equals("mode_start")));
				if(event_id.equals("mode_start")){
					//切换模式时重置关卡等级
					if (mModeName != null && mode_name!=null && !mModeName.equals(mode_name)){
						mModeLevel = 0;
					}
					mGameName = mode_game;
					mModeName = mode_name;
				}
				break;
			case "game_start":
			case "level_gaming":
			case "game_continue":
				String level_game = String.valueOf(params.get("game_name"));
				String level_mode = String.valueOf(params.get("mode_name"));
				int mode_level = TypeUtil.ObjectToIntDef(params.get("mode_level"), 0);
				// Empty parts are left out of the key: ("g1", "easy", 3) gives "g1_easy_3" and
				// ("", "", 3) gives "3"; a missing or unparsable mode_level counts as 0.
				String levelKey = (TextUtils.isEmpty(level_game)?"":level_game+"_")+
						(TextUtils.isEmpty(level_mode)?"":level_mode+"_")+mode_level;
				params.put("total_count", getGameCount(levelKey, event_id.equals("game_start")));
				// level_gaming only reads the count and leaves the tracked state alone.
				if (event_id.equals("game_start") || event_id.equals("game_continue")) {
					mGameName = level_game;
					mModeName = level_mode;
					mModeLevel = mode_level;
				}
				break;
		}
		return isLibcoreEvent;
	}

	private boolean UIAndElementFilter(){
		//按用户固定的随机比例抽样上报
		if(mRatio == 0){
			mRatio = SharedPreferencesUtil.getInstance().getInt(UserAppHelper.curApp(), "app_user_ratio", 0);
			if(mRatio == 0){
				mRatio = CommonUtil.getRandom(1,100);
				SharedPreferencesUtil.getInstance().setInt(UserAppHelper.curApp(), "app_user_ratio", mRatio);
			}
		}
		// With an online ratio of 30, users whose bucket is 30 or less report these events; a
		// ratio of 0, missing or unparsable, turns them off for everyone.
		int UIAndElementRatio = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("UIAndElementRatio"), 0);
		log("UIAndElementFilter,mRatio:"+mRatio+",UIAndElementRatio:"+UIAndElementRatio);
		if (UIAndElementRatio == 0)
			return false;
		return mRatio <= UIAndElementRatio;
	}

	/**
	 * Keys share one preferences file. apply writes in the background, while the new count is
	 * returned at once.
	 */
	private int getGameCount(String key,boolean save){
		SharedPreferences pref = UserAppHelper.curApp().
				getSharedPreferences("GAME_PARAM", Context.MODE_PRIVATE);
		int count = pref.getInt(key,0);
		if(save){
			count++;
			pref.edit().putInt(key,count).apply();
		}
		log(key+" count:"+count);
		return count;
	}

	/**
	 * This overload takes no params and never filters.
	 */
	public boolean onNewEventFilter(String event_id, int... value){
		return true;
	}

	public String getGameName() {
		return mGameName;
	}

	public void setGameName(String mGameName) {
		this.mGameName = mGameName;
	}

	public String getModeName() {
		return mModeName;
	}

	public void setModeName(String mModeName) {
		this.mModeName = mModeName;
	}

	public int getModeLevel() {
		return mModeLevel;
	}

	public void setModeLevel(int mModeLevel) {
		this.mModeLevel = mModeLevel;
	}

	private void log(String text){
		DBTLogger.LogD(TAG, text);
	}

	/**
	 * Empty or null names are reported as "undefine"; mode_level is reported as stored, which is 0
	 * until set.
	 */
	public HashMap<String, Object> getGameProperties(){
		HashMap<String, Object> prop = new HashMap<>();
		if(!TextUtils.isEmpty(mGameName)){
			prop.put("game_name",mGameName);
		}else{
			prop.put("game_name","undefine");
		}

		if(!TextUtils.isEmpty(mModeName)){
			prop.put("mode_name",mModeName);
		}else{
			prop.put("mode_name","undefine");
		}

		prop.put("mode_level", mModeLevel);
		return prop;
	}

}
