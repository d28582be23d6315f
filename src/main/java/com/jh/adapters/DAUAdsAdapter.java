/*
 * Runs the load cycle of one ad platform in an ad zone and tracks whether its ad is loaded. handle
 * cancels any pending load, then posts the request and a timeout to the main looper. Whichever
 * comes first of the network's result, a refusal to start or the timeout calls
 * notifyRequestAdSuccess or notifyRequestAdFail, and both of these clear the pending runnables.
 * Showing an ad marks it used and counts it, so a controller can rank platforms by those counts
 * together with group, priority and percent.
 */
package com.jh.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.utils.DAULogger;
import com.weltaria.common.BaseActivityHelper;

import java.util.HashMap;

/**
 * One ad platform of an ad zone. A load runs until the network reports its result or the request
 * timeout passes; a loaded ad waits to be shown.
 */
public abstract class DAUAdsAdapter {

    protected Context ctx;
    protected DAUAdzBaseConfig adzConfig;
    protected DAUAdPlatDistribConfig adPlatConfig;
    /**
     * Because this handler uses the main looper, the start and timeout runnables always run on the
     * main thread.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());

    private boolean stateRequest;
    private boolean stateSuccess;
    private int showNum;
    private int reqOutTime;

    /**
     * Fires at delay plus reqOutTime and goes through notifyRequestAdFail, so subclass overrides
     * also hear timeouts.
     */
    private final Runnable requestTimeout = new Runnable() {
        @Override
        public void run() {
            notifyRequestAdFail("request timeout");
        }
    };

    private final Runnable startRequest = new Runnable() {
        @Override
        public void run() {
            if (!startRequestAd()) {
                notifyRequestAdFail("request not started");
            }
        }
    };

    public DAUAdsAdapter(Context ctx, DAUAdzBaseConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig) {
        this.ctx = ctx;
        reSetConfig(adzConfig, adPlatConfig);
        // Converts skipOutTime from seconds to milliseconds, e.g. 2.5 gives 2500; reSetConfig does
        // not change this value.
        reqOutTime = (int) (adzConfig.skipOutTime * 1000);
    }

    /**
     * Asks the network for an ad; false when it can't be asked.
     */
    protected abstract boolean startRequestAd();

    public abstract void startShowAd();

    public void reSetConfig(DAUAdzBaseConfig adzConfig, DAUAdPlatDistribConfig adPlatConfig) {
        this.adzConfig = adzConfig;
        this.adPlatConfig = adPlatConfig;
    }

    public void setReqOutTime(int reqOutTime) {
        this.reqOutTime = reqOutTime;
    }

    /**
     * Starts a load after delay ms; it fails when no result comes within the request timeout.
     */
    public void handle(int delay) {
        // Cancels any pending start and timeout first, so a repeated call never leaves a stale
        // timeout that would fail the new load.
        stopLoad();
        stateRequest = true;
        stateSuccess = false;
        handler.postDelayed(startRequest, delay);
        // E.g. with delay 1000 and reqOutTime 3000, the request starts at 1 s and fails at 4 s
        // unless a result comes first.
        handler.postDelayed(requestTimeout, delay + reqOutTime);
    }

    public void stopLoad() {
        handler.removeCallbacks(startRequest);
        handler.removeCallbacks(requestTimeout);
        stateRequest = false;
    }

    protected void notifyRequestAdSuccess() {
        // Removing the timeout here keeps it from reporting a failure after the ad has loaded.
        stopLoad();
        stateSuccess = true;
    }

    protected void notifyRequestAdFail(String reason) {
        stopLoad();
        stateSuccess = false;
        DAULogger.LogDByDebug("plat " + getAdPlatId() + " failed to load: " + reason);
    }

    protected void notifyShowAd() {
        showNum++;
        // A shown ad is spent, so isLoaded stays false until the next successful load.
        stateSuccess = false;
    }

    public boolean getStateRequest() {
        return stateRequest;
    }

    public boolean getStateSuccess() {
        return stateSuccess;
    }

    public boolean isLoaded() {
        return stateSuccess;
    }

    public int getAdPlatId() {
        return adPlatConfig.platId;
    }

    public int getAdGroupId() {
        return adPlatConfig.groupId;
    }

    public double getAdPriorityPercent() {
        // Int arithmetic widened to double: group 2 with priority 5 gives 205, so the group
        // decides the order as long as priorities stay below 100.
        return adPlatConfig.groupId * 100 + adPlatConfig.priority;
    }

    /**
     * Shows per percent of the share of shows, so the least shown for its share is the lowest.
     */
    public double getShowNumPercent() {
        // Double division, e.g. 3 shows at percent 30 give 0.1; a percent of 0 gives Infinity once
        // shown and NaN before any show.
        return showNum / adPlatConfig.percent;
    }

    /**
     * The shown ad did not report its show in time.
     */
    public void onShowDelay() {
        stateSuccess = false;
    }

    /**
     * Reports an action of this platform's ad as a new statistics event.
     */
    public void adsOnNewEvent(int act) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("adzCode", adzConfig.adzCode);
        properties.put("platId", getAdPlatId());
        properties.put("act", act);
        BaseActivityHelper.onNewEvent("ads_event", properties);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
