/*
 * Runs a grouped ad waterfall for one ad type and then picks which loaded ad to show. Each
 * platform from the config gets one adapter in mPlatIdAdapters. requestAdaptersByGroup loads the
 * adapters of one group at a time, starting at group 1. Each adapter's load result comes back
 * through onAdLoaded or onAdFailedToLoad into checkRequestComplete, which either ends the round or
 * moves on to the next group. Loaded adapters sit in mLoadAdapters, ordered by priority, until
 * show() picks one. All timers run on mHandler, so initAd must run before any request or show.
 */
package com.jh.controllers;

import android.content.Intent;
import android.os.Handler;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.utils.DAULogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DAUBaseGroupController extends DAUBaseController{
	DAUAdsAdapter mShowAdapter;
	/**
	 * Loaded adapters keyed by getAdPriorityPercent(). The ascending order makes the first key the
	 * lowest value. Two adapters with the same key cannot both be kept: onAdLoaded overwrites the
	 * entry, while checkRequestComplete keeps the existing one.
	 */
	TreeMap<Double,DAUAdsAdapter> mLoadAdapters = new TreeMap<Double,DAUAdsAdapter>();
	
	HashMap<Integer,DAUAdsAdapter> mPlatIdAdapters = new HashMap<Integer,DAUAdsAdapter>();
	HashMap<Integer,DAUAdsAdapter> mRequestGroupAdapters = new HashMap<Integer,DAUAdsAdapter>();
	/**
	 * True when no waterfall round is in progress; load, DelayRequestAdRunnable and
	 * reportPlatformRequest only start a new round from group 1 while it is true.
	 */
	boolean isCompleteRequest = true;
	int SHOW_REQUEST_TIME = 3000;
	int mGroupId = 1;
	int iReqOutTime;
	int skipOutTime ;
	int SHOW_TIME = 2 * 1000;
	int reqInterTime;
	/**
	 * Set when group 1 starts; each later group measures its total elapsed time against
	 * iReqOutTime from here.
	 */
	long mFirstRequestTime;
	
	public Handler mHandler;
	String AdType;
	
	public void initAd() {
		setDefault();
	}
	public interface DAUAdListener {
		public void onAdFailedToShow(String reason);
		public void onAdSuccessShow();
	}
	
	/**
	 * Converts the config's seconds to milliseconds and enforces minimums. If either timeout is
	 * too small, both are replaced. For example, reqOutTime 50 gives 50000, which is below 100000,
	 * so the values become skipOutTime 60000 and iReqOutTime 300000. mHandler is created here on
	 * the calling thread, so this must run before anything is posted.
	 */
	public void setDefault(){
		iReqOutTime = (int) (config.reqOutTime * 1000.0);
		skipOutTime = (int) (config.skipOutTime * 1000.0);
		log("iReqOutTime : " + iReqOutTime + "  skipOutTime : " + skipOutTime);
		if(skipOutTime < 30 * 1000 || iReqOutTime < 100 * 1000){
			skipOutTime = 60 * 1000;
			iReqOutTime = 5 * 60 * 1000;
		}
		reqInterTime = (int) (config.reqInterTime * 1000.0);
		if(reqInterTime < 5 * 1000)
			reqInterTime = 5 * 1000;
		mHandler = new Handler();
	}
	public void load() {
		setRequestAdAdapter();
		if(!isLoaded() && isCompleteRequest){
			requestAdaptersByGroup(1);
		}
	}
	
	/**
	 * Works on a copy of the platform list. Removing dropped platforms first means that
	 * addNewPlatAdapter only reconfigures or adds the adapters that remain.
	 */
	public void setRequestAdAdapter(){
		List<DAUAdPlatDistribConfig> configs = new ArrayList<DAUAdPlatDistribConfig>();
		if(config != null)
			configs = Collections.synchronizedList(new ArrayList<DAUAdPlatDistribConfig>(config.adPlatDistribConfigs));
		stopOldPlatAdapter(configs);
		addNewPlatAdapter(configs);
	}
	
	/**
	 * With no adapters the method returns without touching isCompleteRequest.
	 */
	public void requestAdaptersByGroup(int groupId){
		if(mPlatIdAdapters.size() < 1){
			log("requestAdaptersByGroup 空轮转  ");
			return;
		}
		mGroupId = groupId;
		log("requestAdaptersByGroup groupId: " + groupId);
		int loadAdapter = 0;
		
		if(mGroupId == 1){
			mFirstRequestTime = System.currentTimeMillis();
			reportRotaRequestAd();
		}else {
			long time = System.currentTimeMillis() - mFirstRequestTime;
			log("requestAdaptersByGroup time : " + time);
			log("requestAdaptersByGroup iReqOutTime : " + iReqOutTime);
			if(time > iReqOutTime){
				log("requestAdaptersByGroup 总超时超时  ");
				reportReqOutAdFail();
				isCompleteRequest = true;
				DelayRequest();
				return;
			}
		}
		// Rebuilt for every group so that checkRequestComplete only looks at the current group.
		mRequestGroupAdapters.clear();
		
		int allAdapterSize = 0;
		int maxGroup = 1;
		
		for(Map.Entry<Integer, DAUAdsAdapter> entry : mPlatIdAdapters.entrySet()){
			int platId = entry.getKey();
			DAUAdsAdapter dauAdapter = entry.getValue();
			if(dauAdapter.getAdGroupId() > maxGroup)
				maxGroup = dauAdapter.getAdGroupId();
			if(dauAdapter.getAdGroupId() == mGroupId){
				allAdapterSize++;
				mRequestGroupAdapters.put(platId, dauAdapter);
				// Skips adapters that are already requesting, already loaded, or currently
				// showing, so that no adapter is loaded twice.
				if( !dauAdapter.getStateRequest() && 
						!dauAdapter.getStateSuccess() && 
						dauAdapter != mShowAdapter){
									
					log("requestAdaptersByGroup startload platid " + platId);
					loadAdapter++;
					
					dauAdapter.setReqOutTime(skipOutTime);
					dauAdapter.handle(0);
				}
			}
		}
		
		if(loadAdapter > 0){
			isCompleteRequest = false;
			log("requestAdaptersByGroup 开始请求组 : " + mGroupId);
			// The group watchdog fires 2 s after the per-adapter timeout, so adapter timeouts get
			// reported first.
			mHandler.postDelayed(TimeDownRunnable,skipOutTime + 2 * 1000);
		}else if(allAdapterSize > 0){
			isCompleteRequest = false;
			log("requestAdaptersByGroup adapter已经成功或正在播放或正在请求，跳过 ");
			// One platform whose group is the last and which is busy or showing: the round stops
			// instead of recursing into an empty next group.
			if(maxGroup == mGroupId && mPlatIdAdapters.size() == 1){
				isCompleteRequest = true;
				log("requestAdaptersByGroup 仅有一个视频，且在播放中，不请求 ");
				return;
			}
			requestAdaptersByGroup(mGroupId + 1);
		}else if(maxGroup > mGroupId){
			isCompleteRequest = false;
			log("requestAdaptersByGroup adapter无此group的适配器，跳过 ");
			requestAdaptersByGroup(mGroupId + 1);
		}else{
			isCompleteRequest = true;
			log("requestAdaptersByGroup 全部轮转完 ");
			reportRotaRequestAdFail();
			DelayRequest();
		}
		
	}
	
	public Runnable RequestAdRunnable = new Runnable() {

		@Override
		public void run() {
			log("ReQuestAdRunnable");
			// Cancels any pending delayed retry and restarts from group 1 without checking
			// isCompleteRequest.
			mHandler.removeCallbacks(DelayRequestAdRunnable);
			
			requestAdaptersByGroup(1);
		}
	};
	
	public Runnable DelayRequestAdRunnable = new Runnable() {

		@Override
		public void run() {
			log("DelayRequestAdRunnable isCompleteRequest : " + isCompleteRequest);
			if(!isLoaded() && isCompleteRequest){
				requestAdaptersByGroup(1);
			}
		}
	};
	
	public void close() {
		
	}
	
	public boolean checkRequestComplete(){
		return checkRequestComplete(false);
	}
	/**
	 * Moves every loaded adapter of the current group into mLoadAdapters and returns false while
	 * any of them is still requesting. When the group is done, or the watchdog fires with
	 * isTimeDown, it cancels the watchdog. It then moves on to the next group if nothing loaded,
	 * or marks the round complete otherwise.
	 */
	public boolean checkRequestComplete(boolean isTimeDown){
		log("checkRequestComplete mRequestGroupAdapters : " + mRequestGroupAdapters);
		if(mRequestGroupAdapters != null && mRequestGroupAdapters.size() == 0){
			return true;
		}
		if(isCompleteRequest)
			return true;
		boolean isSuccessAll = true;
		int loadAdapter = 0;
		for(Map.Entry<Integer, DAUAdsAdapter> entry : mRequestGroupAdapters.entrySet()){
			int platId = entry.getKey();
			DAUAdsAdapter dauAdapter = entry.getValue();
			if(dauAdapter != mShowAdapter && dauAdapter.getStateSuccess()){
				log("getStateSuccess platid: " + platId);
				if(!mLoadAdapters.containsKey(dauAdapter.getAdPriorityPercent())){
					log("getStateSuccess put : " + platId);
					mLoadAdapters.put(dauAdapter.getAdPriorityPercent(), dauAdapter);
				}
				loadAdapter++;
			}else if(dauAdapter != mShowAdapter && dauAdapter.getStateRequest()){
				log("getStateRequest platid: " + platId);
				isSuccessAll = false;
			}
			
		}
		
		log("checkRequestComplete isComplete : " + isSuccessAll);
		if(isSuccessAll || isTimeDown){
			mHandler.removeCallbacks(TimeDownRunnable);
			if(loadAdapter == 0 ){
				log("本组请求0个，轮转请求下一组");
				requestAdaptersByGroup(mGroupId + 1);
			}else{
				log("本组请求结束 loadAdapter : " + loadAdapter);
				isCompleteRequest = true;
			}
		}
		return isSuccessAll;
	}
	
	/**
	 * Existing adapters are reconfigured in place. New ones come from newDAUAdsdapter, and a null
	 * result is skipped, so only a subclass override produces adapters.
	 */
	private void addNewPlatAdapter(List<DAUAdPlatDistribConfig> configs){
		for (int i = 0; i < configs.size(); i++) { // 遍历平台
			DAUAdPlatDistribConfig platConfig = configs.get(i);
			Class<?> adapterClass = getClassByAdPlatId( platConfig.platId );
			if (adapterClass == null) {
				log( "addNewPlatAdapter 无此适配器 : " + platConfig.platId);
				continue;
			}
			if (mPlatIdAdapters.containsKey(platConfig.platId)) { // 适配器已存在
				DAUAdsAdapter dauAdapter = mPlatIdAdapters.get(platConfig.platId);
				dauAdapter.reSetConfig(config, platConfig);
				mPlatIdAdapters.put(platConfig.platId, dauAdapter);
			} else {
				DAUAdsAdapter ad = newDAUAdsdapter(adapterClass, platConfig);
				if (ad != null)
					mPlatIdAdapters.put(platConfig.platId, ad);

			}
		}
		log("addNewPlatAdapter mPlatIdAdapters : " + mPlatIdAdapters);
	}
	 
	@Override
	protected DAUAdsAdapter newDAUAdsdapter(Class<?> adapterClass,
			DAUAdPlatDistribConfig distribConfig) {
		return null;
		
	}
	/**
	 * Stops and removes adapters whose platId is missing from the new config. Iterator.remove
	 * avoids a ConcurrentModificationException, and the adapter's priority key is dropped from
	 * mLoadAdapters so it cannot be shown.
	 */
	private void stopOldPlatAdapter(List<DAUAdPlatDistribConfig> configs){
		Iterator<Map.Entry<Integer, DAUAdsAdapter>> iterator = mPlatIdAdapters.entrySet().iterator();
        while(iterator.hasNext()){
        	Map.Entry<Integer, DAUAdsAdapter> entry = iterator.next(); 
        	int platId = entry.getKey();
        	boolean isExist = false;
        	for(int k = 0; k < configs.size(); k++){
        		if(platId == configs.get(k).platId){
        			isExist = true;
        			break;
        		}
        	}
        	if(!isExist){
        		DAUAdsAdapter dauAdapter = entry.getValue();
        		dauAdapter.stopLoad();
        		iterator.remove();
        		mLoadAdapters.remove(dauAdapter.getAdPriorityPercent());
        	}
        }
	}
	@Override
	protected void notifyReceiveAdFailed(String message){
		
	}
	
	/**
	 * Decodes the lowest key as group = key / 100 and prio = key % 100. For example, 105.0 gives
	 * group 1 and prio 5. A prio of 0, or only one loaded ad, shows that ad directly.
	 */
	public void show(DAUAdListener listener){
		
		List<Double> keys = new ArrayList<Double>(mLoadAdapters.keySet());
		log("show keys : " + keys);
		if(keys.size() < 1)
			return;
		
		Double first = keys.get(0);
		
		int group = (int) (first/100);
		int prio = (int) (first % 100);
        if(prio == 0 || keys.size() == 1){
        	startShow(mLoadAdapters.get(first), listener);
        	return;
        }
		List<DAUAdsAdapter> dauAdapters = new ArrayList<DAUAdsAdapter>();
		dauAdapters.add(mLoadAdapters.get(first));
		
		// collect the adapters that share the first key's group
		for(int i = 1; i < keys.size(); i++){
			if(group == (int) (keys.get(i)/100)){
				dauAdapters.add(mLoadAdapters.get(keys.get(i)));
			}else{
				break;
			}
		}
		// Among the keys in the first key's group, picks the adapter with the smallest
		// getShowNumPercent. Because the comparison is strict, the earlier key wins a tie.
		DAUAdsAdapter dauAdapter = dauAdapters.get(0);
		log("0 showPercent : " + dauAdapter.getShowNumPercent());
		if(dauAdapters.size() > 1){
			for(int k = 1; k < dauAdapters.size(); k++){
				log(k + " showPercent : " + dauAdapters.get(k).getShowNumPercent());
				if(dauAdapters.get(k).getShowNumPercent() < dauAdapter.getShowNumPercent()){
					dauAdapter = dauAdapters.get(k);
				}
			}
		}
		log("show dauAdapter : "+dauAdapter.getAdPlatId());
		startShow(dauAdapter,listener);
        
	}
	/**
	 * An adapter no longer in the platform map is discarded. If the adapter is loaded, the
	 * listener's success callback runs before startShowAd. Otherwise handle(0) is called on it and
	 * the next candidate is tried.
	 */
	private void startShow(DAUAdsAdapter adapter, DAUAdListener listener){
		if(!mPlatIdAdapters.containsKey(adapter.getAdPlatId())){
        	showNext(adapter,listener);
			return;
		}
		if(adapter.isLoaded()){
			this.mShowAdapter = adapter;
        	listener.onAdSuccessShow();
			adapter.startShowAd();
			log("startShow mLoadAdapters : " + mLoadAdapters);
			if(mLoadAdapters.containsValue(adapter))
				removeLoadAdapters(adapter);
			log("startShow mLoadAdapters sizi : " + mLoadAdapters.size());
			if(mLoadAdapters.size() < 1){
				String info = "视频全部播放完";
				listener.onAdFailedToShow(info);
				notifyReceiveAdFailed(info);
			}
		}else{
			log("startShow show next ");
			adapter.handle(0);
			showNext(adapter,listener);
		}
	}
	
	/**
	 * Each call removes one adapter from mLoadAdapters before calling show again, so the mutual
	 * recursion with show ends.
	 */
	private void showNext(DAUAdsAdapter adapter, DAUAdListener listener){
		if(mLoadAdapters.containsValue(adapter))
			removeLoadAdapters(adapter);
		log("startShow mLoadAdapters sizi : " + mLoadAdapters.size());
		if(mLoadAdapters.size() < 1){
			String info = "视频全部播放完";
			listener.onAdFailedToShow(info);
		}else{
			show(listener);
		}
	}
	
	/**
	 * Compares by identity and removes every key that maps to this adapter.
	 */
	private void removeLoadAdapters(DAUAdsAdapter adapter ){
		Iterator<Map.Entry<Double, DAUAdsAdapter>> iterator = mLoadAdapters.entrySet().iterator();
        while(iterator.hasNext()){
        	if(iterator.next().getValue() == adapter){
        		log("removeLoadAdapters groupId platid: "+adapter.getAdPlatId());
        		iterator.remove();
        	}
        }
	}
	
	public void onAdStarted(DAUAdsAdapter adsAdapter) {

	}
	public void resume(){
		if(mShowAdapter != null)
			mShowAdapter.onResume();
	}
	
	public void pause(){
		if(mShowAdapter != null)
			mShowAdapter.onPause();
	}
	
	public void onBackPressed(){
		if(mShowAdapter != null)
			mShowAdapter.onBackPressed();
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(mShowAdapter != null)
			mShowAdapter.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onAdLoaded(DAUAdsAdapter adsAdapter) {
		log(" onAdLoaded adapter "+adsAdapter.getAdPriorityPercent());
		mLoadAdapters.put(adsAdapter.getAdPriorityPercent(), adsAdapter);
		checkRequestComplete();
	}
	
	
	public void onAdFailedToLoad(DAUAdsAdapter adsAdapter, String reason) {
		log("onAdFailedToLoad adapter "+adsAdapter);
		checkRequestComplete();
	}
	public boolean isLoaded() {
		return mLoadAdapters != null && mLoadAdapters.size() > 0;
	}
	
	public void onAdClosed(DAUAdsAdapter adsAdapter) {
		// Clearing it lets that adapter be requested again, and stops lifecycle calls from being
		// forwarded to it.
		mShowAdapter = null;
	}
	
	@Override
	public void reportPlatformRequest(){
		super.reportPlatformRequest();
		log("reportPlatformRequest isCompleteRequest : " + isCompleteRequest);
		if(!isLoaded() && isCompleteRequest){
			mHandler.removeCallbacks(DelayRequestAdRunnable);
			mHandler.postDelayed(DelayRequestAdRunnable, 0);
		}
	}
	
	private void DelayRequest(){
		log("DelayRequest reqInterTime : " + reqInterTime);
		// Removing first keeps at most one delayed retry queued.
		mHandler.removeCallbacks(DelayRequestAdRunnable);
		mHandler.postDelayed(DelayRequestAdRunnable, reqInterTime);
	}
	private Runnable TimeDownRunnable = new Runnable() {

		@Override
		public void run() {
			log("TimeDownRunnable group");
			checkRequestComplete(true);
		}
	};
	
	private void log(String msg){
		DAULogger.LogDByDebug(AdType+"---"+msg);
	}
}
