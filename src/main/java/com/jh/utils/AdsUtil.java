/*
 * Decides whether each ad type may be shown now, and for video how many seconds remain before it
 * can. Every check first runs canConfigLimit (session play-time delay, daily play-time delay,
 * request cap), then compares seconds since the matching close or pause time with a spacing from
 * the zone config, falling back to constants or online parameters. Callers must call
 * setIntersClose, setVideoClose, setNativeClose and pause when those events happen, because the
 * timestamps start at 0 and only these methods move them. Interstitials and the hot splash share
 * the interstitial close time.
 */
package com.jh.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jh.config.DAUAdzBaseConfig;
import com.jh.configmanager.DAULocalConfig;
import com.jh.sdk.DAUAdzManager;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.onlinetime.DBTOnlineTimeAgent;
import com.weltaria.common.utils.TypeUtil;

import java.util.Locale;

public class AdsUtil {

	private static final String TAG = "AdsUtil  ";
	private static final String HOME_SHOW_INTERSTITIAL = "home";
	static AdsUtil instance;
	/**
	 * Millis of the last interstitial close; it gates both interstitials and the hot splash. At 0
	 * the elapsed time is huge, so the first show passes the spacing check.
	 */
	private long mInterCloseTime = 0;
	/**
	 * Set by pause() and used by the home interstitial and hot splash spacing.
	 */
	private long mHomeInterPauseTime = 0;
	private long mVideoCloseTime = 0;
	private long mNativeCloseTime = 0;

	public static AdsUtil getInstance() {
		if (instance == null) {
			synchronized (AdsUtil.class) {
				if (instance == null) {
					instance = new AdsUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * Returns the zone config's spaceTime in seconds, or 0 when no config exists, which callers
	 * treat as "no local value".
	 */
	private double getConfigSpace(int type) {
		double spaceTime = 0;
		DAUAdzBaseConfig config = DAUAdzManager.getInstance().getConfig(type);
		if (config != null) {
			spaceTime = config.spaceTime;
		}
		return spaceTime;
	}

	private double getInterConfigSpace(int type, int showIndex) {
		double spaceTime = 0;
		DAUAdzBaseConfig config = DAUAdzManager.getInstance().getIntersConfig(type, showIndex);
		if (config != null) {
			spaceTime = config.spaceTime;
		}
		return spaceTime;
	}

	private double getSplashConfigSpace(int type, int showIndex) {
		double spaceTime = 0;
		DAUAdzBaseConfig config = DAUAdzManager.getInstance().getSplashConfig(type, showIndex);
		if (config != null) {
			spaceTime = config.spaceTime;
		}
		return spaceTime;
	}

	/**
	 * True means still blocked: session play time in seconds is below delayTime minutes. With
	 * delay 2 and playtime 90, 90 < 120 blocks. A parse failure counts as playtime 0, which blocks
	 * any positive delay; a delay of 0 never blocks.
	 */
	private boolean isShowDelay(int delayTime){
		int playtime = 0;
		try {
			playtime = Integer.parseInt(DBTOnlineTimeAgent.instance().getLiveTimeSp());
		}catch (Exception e){
			DAULogger.LogDByDebug(" e : " + e.getMessage());
		}

		DAULogger.LogDByDebug(" playtime : " + playtime + "  delaytime分钟 : " + delayTime);

		return playtime < delayTime * 60;
	}

	/**
	 * Same rule against the saved daily play time from NumUtil.
	 */
	private boolean isShowDayDelay(int dayDelayTime){
		int playtime = NumUtil.getInstance().getSavePlayTime();
		DAULogger.LogDByDebug(" day playtime : " + playtime + "  day delaytime分钟 : " + dayDelayTime);

		return playtime < dayDelayTime * 60;
	}

	/**
	 * Only the exact game string "home" takes the home interstitial path; null or any other value
	 * uses the normal one.
	 */
	public boolean canShowIntertitial(Context context, String game){
		boolean isCanShow = false;
		if(TextUtils.equals(HOME_SHOW_INTERSTITIAL,game)){
			isCanShow = canHomeInterShow();
		}else {
			isCanShow = canInterShow();
		}
		return isCanShow ;
	}

	/**
	 * Home interstitials must pass three checks in order: index 1 config limits, the shared
	 * interstitial spacing since the last close, then spacing since the last pause. For example,
	 * spacetime 30 with a pause 20 s ago returns false.
	 */
	private boolean canHomeInterShow() {
		if (!canConfigLimit(DAUAdzManager.getInstance().getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS,1))) {
			return false;
		}
		// Millis are converted to whole seconds before being compared with the configured seconds.
		int closeSpaceTime = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
		int intervalTime = getInterSpaceTime();
		DAULogger.LogDByDebug(String.format(Locale.ENGLISH,"home插屏的间隔时间：%d,服务器配置时间:%d",closeSpaceTime,intervalTime));
		if(closeSpaceTime < intervalTime){
			return false;
		}

		int spacetime = getHomeInterSpaceTime();
		DAULogger.LogDByDebug("AdsUtil  canHomeInterShow spacetime : " + spacetime );

		// A home spacing of 0 turns off the pause-based check.
		if(spacetime == 0){
			return true;
		}

		int homeInterval = (int) ((System.currentTimeMillis() - mHomeInterPauseTime) / 1000);
		DAULogger.LogDByDebug("AdsUtil  canHomeInterShow homeInterval : " + homeInterval);
		if(homeInterval >= spacetime){
			return true;
		}

		return false;
	}

	private boolean canInterShow() {
		if (!canConfigLimit(DAUAdzManager.getInstance().getIntersConfig(DAULocalConfig.ADS_TYPE_INTERS,0))) {
			return false;
		}
		int closeSpaceTime = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
		int intervalTime = getInterSpaceTime();
		DAULogger.LogDByDebug(String.format(Locale.ENGLISH,"插屏的间隔时间：%d,服务器配置时间:%d",closeSpaceTime,intervalTime));
		if (closeSpaceTime >= intervalTime) {
			return true;
		}
		return false;
	}

	public void setIntersClose(String game) {
		DAULogger.LogDByDebug("setIntersClose game: " + game);
		this.mInterCloseTime = System.currentTimeMillis();
	}

	/**
	 * Looks for a spacing in this order: index 0 config spaceTime truncated to int, the online
	 * "chapin_time_v2" value, then the "InterstititalIntervalTime" constant defaulting to 30.
	 */
	private int getInterSpaceTime() {
		int localSpaceTime = (int) getInterConfigSpace(DAULocalConfig.ADS_TYPE_INTERS, 0);
		if(localSpaceTime != 0){
			return localSpaceTime;
		}
		int constantTime = ContantReader.getAdsContantValueInt(
				"InterstititalIntervalTime", 30);
		return TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserApp.curApp(), "chapin_time_v2"), constantTime);
	}

	/**
	 * The index 1 config falls back to the constant only and never reads an online parameter.
	 */
	private int getHomeInterSpaceTime() {
		int localSpaceTime = (int) getInterConfigSpace(DAULocalConfig.ADS_TYPE_INTERS, 1);
		if(localSpaceTime != 0){
			return localSpaceTime;
		}
		return ContantReader.getAdsContantValueInt(
				"InterstititalIntervalTime", 30);
	}

	private int getHotSplashSpaceTime() {
		int localSpaceTime = (int) getSplashConfigSpace(DAULocalConfig.ADS_TYPE_SPLASH, 1);
		if(localSpaceTime != 0){
			return localSpaceTime;
		}
		return ContantReader.getAdsContantValueInt(
				"InterstititalIntervalTime", 30);
	}

	/**
	 * Reports the remaining seconds, or 0 when ready, checked in this order: session delay, daily
	 * delay, then close spacing. With delayTime 3 and playtime 100 it reports 180 − 100 = 80. The
	 * request cap is not checked here, so 0 does not promise that canShowVideo is true.
	 */
	public void setVideoStatusListener(VideoStatusListener videoStatusListener) {
		DAUAdzBaseConfig config =  DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_VIDEO);
		int delaytime = (int) config.delayTime;
		int daydelay = (int) config.dayDelayTime;
		if(delaytime > 0 && delaytime * 60 > getPlayTime()){
			videoStatusListener.onStateChange(delaytime * 60 - getPlayTime());
			return;
		}

		if(daydelay > 0 && daydelay * 60 > NumUtil.getInstance().getSavePlayTime()){
			videoStatusListener.onStateChange(daydelay * 60 - NumUtil.getInstance().getSavePlayTime());
			return;
		}

		int closespacetime = (int) ((System.currentTimeMillis() - mVideoCloseTime) / 1000);
		int intervalTime = (int) getConfigSpace(DAULocalConfig.ADS_TYPE_VIDEO);
		DAULogger.LogDByDebug(String.format(Locale.ENGLISH,"视频的间隔时间：%d,服务器配置时间:%d",closespacetime,intervalTime));
		if (closespacetime >= intervalTime){
			videoStatusListener.onStateChange(0);
			return;
		}
		videoStatusListener.onStateChange(intervalTime - closespacetime);
	}

	private int getPlayTime() {
		int playtime = 0;
		try {
			playtime = Integer.parseInt(DBTOnlineTimeAgent.instance().getLiveTimeSp());
		}catch (Exception e){
			DAULogger.LogDByDebug(" e : " + e.getMessage());
		}

		DAULogger.LogDByDebug(" playtime : " + playtime);
		return playtime;
	}

	/**
	 * Video spacing has no fallback, so a missing config or spaceTime 0 leaves only the config
	 * limits.
	 */
	public boolean canShowVideo(Context context) {
		if(!canConfigLimit(DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_VIDEO))){
			return false;
		}
		int closespacetime = (int) ((System.currentTimeMillis() - mVideoCloseTime) / 1000);
		int intervalTime = (int) getConfigSpace(DAULocalConfig.ADS_TYPE_VIDEO);
		DAULogger.LogDByDebug(String.format(Locale.ENGLISH,"视频的间隔时间：%d,服务器配置时间:%d",closespacetime,intervalTime));
		if (closespacetime >= intervalTime){
			return true;
		}
		return false;
	}

	public void setVideoClose() {
		this.mVideoCloseTime = System.currentTimeMillis();
	}

	public boolean canShowNative(Context context) {
		if(!canConfigLimit(DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_NATIVE))){
			return false;
		}
		int closespacetime = (int) ((System.currentTimeMillis() - mNativeCloseTime) / 1000);
		int intervalTime = getNativeSpaceTime();

		DAULogger.LogDByDebug(String.format(Locale.ENGLISH,"信息流的间隔时间：%d,服务器配置时间:%d",closespacetime,intervalTime));
		if (closespacetime >= intervalTime){
			return true;
		}
		return false;
	}

	public void setNativeClose() {
		this.mNativeCloseTime = System.currentTimeMillis();
	}

	/**
	 * Fallback order: config spaceTime, the online "native_time" value, then the
	 * "NativeIntervalTime" constant defaulting to 0, which leaves only the config limits.
	 */
	private int getNativeSpaceTime() {
		int localSpaceTime = (int) getConfigSpace(DAULocalConfig.ADS_TYPE_NATIVE);
		if(localSpaceTime != 0){
			return localSpaceTime;
		}
		int constantTime = ContantReader.getAdsContantValueInt(
				"NativeIntervalTime", 0);
		return TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams(UserApp.curApp(), "native_time"),constantTime);
	}


	public boolean canShowSplash(String game) {

		// index 1 is the hot (home) splash, 0 the cold start splash
		int index = 0;
		if(TextUtils.equals(HOME_SHOW_INTERSTITIAL,game)){
			index = 1;
		}
		DAUAdzBaseConfig config = DAUAdzManager.getInstance().getSplashConfig(DAULocalConfig.ADS_TYPE_SPLASH,index);
		if (!canConfigLimit(config)) {
			return false;
		}
		// A cold start splash needs only the config limits and ignores any spacing.
		if(index == 0){
			return true;
		}
		// The hot splash uses the interstitial close time and spacing, so a recent interstitial
		// also holds back the hot splash.
		int closeSpaceTime = (int) ((System.currentTimeMillis() - mInterCloseTime) / 1000);
		int intervalTime = getInterSpaceTime();
		DAULogger.LogDByDebug(String.format(Locale.ENGLISH,"热开屏的间隔时间：%d,服务器配置时间:%d",closeSpaceTime,intervalTime));
		if(closeSpaceTime < intervalTime){
			return false;
		}

		int spacetime = getHotSplashSpaceTime();
		DAULogger.LogDByDebug("AdsUtil  canShowSplash spacetime : " + spacetime );

		if(spacetime == 0){
			return true;
		}

		int homeInterval = (int) ((System.currentTimeMillis() - mHomeInterPauseTime) / 1000);
		DAULogger.LogDByDebug("AdsUtil  canShowSplash homeInterval : " + homeInterval);
		if(homeInterval >= spacetime){
			return true;
		}

		return false;
	}

	public boolean canShowBanner() {

		return canConfigLimit(DAUAdzManager.getInstance().getConfig(DAULocalConfig.ADS_TYPE_BANNER));
	}

	/**
	 * A null config gives both delays 0, so the two play-time checks pass and only NumUtil's
	 * request cap decides.
	 */
	private boolean canConfigLimit(DAUAdzBaseConfig config){
		int showdelaytime = 0;
		int daydelaytime = 0;
		if(null != config){
			showdelaytime = (int) config.delayTime;
			daydelaytime = (int) config.dayDelayTime;
		}
		if(isShowDelay(showdelaytime)){
			return false;
		}
		if(isShowDayDelay(daydelaytime)){
			return false;
		}

		if(!NumUtil.getInstance().canBaseConfigReqMaxNum(config)){
			DAULogger.LogDByDebug(TAG + config.adzCode + " 受限不展示 ");
			return false;
		}

		return true;
	}

	public void resume() {
		DAULogger.LogDByDebug(TAG + " resume ");
	}

	/**
	 * Records when the app went to the background; the home interstitial and hot splash measure
	 * their spacing from this time.
	 */
	public void pause() {
		DAULogger.LogDByDebug(TAG + " pause ");
		this.mHomeInterPauseTime = System.currentTimeMillis();
	}

	/**
	 * remainTime is in seconds; 0 means a video may be requested now.
	 */
	public interface VideoStatusListener{
		void onStateChange(int remainTime);
	}

}
