/*
 * Binds the grouped waterfall controller to interstitial adapters and forwards adapter events to
 * one DAUInterstitialListener. Adapters are created by reflection and report back through this
 * class as their DAUInterstitialCoreListener. Load events feed the base class's completion checks.
 * After a show succeeds, TimeShowRunnable waits SHOW_TIME for onShowAd before it gives up on that
 * adapter. Closing an ad restarts the waterfall from group 1.
 */
package com.jh.controllers;

import android.content.Context;
import android.content.Intent;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.adapters.DAUInterstitialAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.jh.listenser.DAUInterstitialListener;
import com.jh.sdk.DAUAdzManager;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;

public class DAUInterstitialController extends DAUBaseGroupController implements DAUInterstitialCoreListener{
	DAUInterstitialListener callbackListener;
	Context ctx;
	private int mLoadOrientation = 1;
	private int mShowOrientation = 1;

	public DAUInterstitialController(DAUInterstitialConfig config, Context ctx, DAUInterstitialListener callBackListener){
		this.config = config;
		this.ctx = ctx;
		this.callbackListener = callBackListener;
		this.AdType = "inters";
		// The adapter classes are looked up under "inters" before AdType may be renamed, so the
		// "home inters" variant uses the same classes. AdType otherwise only affects the log
		// prefix.
		adapters = DAUAdzManager.getInstance().getAdapterClass().get(AdType);
		if(config.adzCode.contains("2")  || config.adzCode.contains("3"))
			AdType = "home inters";
		// Must come after config is assigned, because setDefault reads the timeouts from it.
		super.initAd();
	}
	
	/**
	 * 显示插屏
	 */
	public void show(){
		if(config == null)
			return;
		// The request is reported before the loaded check, so it counts even when nothing can be
		// shown.
		reportIntersRequest();
		if(isLoaded()){
			DAULogger.LogDByDebug(" show ");
			super.show(new DAUAdListener() {
				@Override
				public void onAdSuccessShow() {
					mHandler.postDelayed(TimeShowRunnable, SHOW_TIME);
				}
				
				@Override
				public void onAdFailedToShow(String reason) {
					callbackListener.onReceiveAdFailed(reason);
				}
			});
		}else{
			DAULogger.LogDByDebug(" show false to load ");
			// If a round is already running, the call returns without starting another one.
			if(isCompleteRequest)
				requestAdaptersByGroup(1);
		}
		// Records the device orientation at show time as mLoadOrientation; the ctx check covers a
		// controller that has already been closed.
		setOrientation();
	}
	
	private void reportIntersRequest(){
		DAULogger.LogDByDebug("DAUInterstitialController reportIntersRequest");
		super.reportPlatformRequest();
	}
	private void reportIntersBack(){
		DAULogger.LogDByDebug("DAUInterstitialController reportIntersBack");
		if(config == null)
			return;
		super.reportPlatformBack();
	}
 
	@Override
	protected DAUAdsAdapter newDAUAdsdapter(Class<?> adapterClass, DAUAdPlatDistribConfig config) {
		try {
			return (DAUInterstitialAdapter) adapterClass.getConstructor(Context.class, DAUInterstitialConfig.class, 
					DAUAdPlatDistribConfig.class, DAUInterstitialCoreListener.class).newInstance(
							ctx, this.config, config, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void close() {
		ctx = null;
	}
	
	@Override
	public void resume() {
		super.resume();
	}

	@Override
	public void pause() {
		super.pause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public void onReceiveAdSuccess(DAUInterstitialAdapter adapter) {
		super.onAdLoaded(adapter);
		callbackListener.onReceiveAdSuccess();
	}
 
	@Override
	public void onReceiveAdFailed(DAUInterstitialAdapter adapter, String reason) {
		DAULogger.LogDByDebug("onReceiveAdFailed adapter "+adapter);
		// Failures go only into the completion check; the callback listener hears nothing until
		// the whole waterfall fails.
		super.checkRequestComplete();
	}
 
	@Override
	public void onShowAd(DAUInterstitialAdapter adapter) {
		// A real show event cancels the timeout that was armed in onAdSuccessShow.
		if(mHandler != null)
			mHandler.removeCallbacks(TimeShowRunnable);
		reportIntersBack();
		callbackListener.onShowAd();
	}
 
	@Override
	public void onClickAd(DAUInterstitialAdapter adapter) {
		callbackListener.onClickAd();
	}
 

	@Override
	public void onCloseAd(DAUInterstitialAdapter adapter) {
		callbackListener.onCloseAd();
		super.onAdClosed(adapter);
		// Starts the next round right away so that a new interstitial is loading after each close.
		requestAdaptersByGroup(1);
	}
	
	@Override
	protected void notifyReceiveAdFailed(String reason){
		callbackListener.onReceiveAdFailed(reason);
	}
	
	// fires when the shown ad did not report onShowAd in time
	private Runnable TimeShowRunnable = new Runnable() {
		
		@Override
		public void run() {
			// On timeout the adapter is told, the event is logged with its platform id, and the
			// adapter is re-handled. mShowAdapter is then cleared so that later lifecycle calls
			// skip it.
			if(mShowAdapter != null){
				mShowAdapter.onShowDelay();
				int platId = mShowAdapter.getAdPlatId();
				DAULogger.LogDByDebug(" inter TimeShowRunnable platId "+platId);
				BaseActivityHelper.onEvent("InsertTimeOut",String.valueOf(platId));
				mShowAdapter.adsOnNewEvent(4);
				mShowAdapter.handle(0);
				mShowAdapter = null;
			}
		}
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void onConfigChanged(int orientation){
		mShowOrientation = orientation;
	}
	
	private void setOrientation(){
		if(ctx != null && ctx.getResources() != null){
			mLoadOrientation = ctx.getResources().getConfiguration().orientation;
		}
	}
	
	private boolean needReload(DAUInterstitialAdapter adapter){
		// True only when the adapter opts in and the orientation passed to onConfigChanged differs
		// from the one recorded at show time.
		return adapter.reLoadByConfigChang() && mShowOrientation != mLoadOrientation;
	}
}
