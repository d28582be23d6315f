/*
 * Callbacks with no adapter argument, so the app never sees which platform acted.
 */
package com.jh.listenser;

/**
 * What the interstitial controller reports to the app.
 */
public interface DAUInterstitialListener {
    void onReceiveAdSuccess();

    void onReceiveAdFailed(String reason);

    void onShowAd();

    void onClickAd();

    void onCloseAd();
}
