/*
 * Forwards each load, show, click and close of an interstitial network to its
 * DAUInterstitialCoreListener. For load and show, the base class updates its state first, so the
 * listener always finds the adapter already marked loaded, failed or shown.
 */
package com.jh.adapters;

import android.content.Context;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;

/**
 * An interstitial network's adapter; it reports load, show, click and close to its controller.
 */
public abstract class DAUInterstitialAdapter extends DAUAdsAdapter {

    protected DAUInterstitialCoreListener coreListener;

    public DAUInterstitialAdapter(Context ctx, DAUInterstitialConfig config, DAUAdPlatDistribConfig platConfig,
                                  DAUInterstitialCoreListener coreListener) {
        super(ctx, config, platConfig);
        // The base constructor posts no load, so the listener is in place before handle can start
        // one.
        this.coreListener = coreListener;
    }

    /**
     * Whether a change of orientation after the load needs a new load.
     */
    public boolean reLoadByConfigChang() {
        return false;
    }

    @Override
    protected void notifyRequestAdSuccess() {
        super.notifyRequestAdSuccess();
        coreListener.onReceiveAdSuccess(this);
    }

    @Override
    protected void notifyRequestAdFail(String reason) {
        // Also reached from the base class's timeout and from a failed start, since both call this
        // method.
        super.notifyRequestAdFail(reason);
        coreListener.onReceiveAdFailed(this, reason);
    }

    @Override
    protected void notifyShowAd() {
        super.notifyShowAd();
        coreListener.onShowAd(this);
    }

    protected void notifyClickAd() {
        coreListener.onClickAd(this);
    }

    protected void notifyCloseAd() {
        coreListener.onCloseAd(this);
    }
}
