/*
 * Callbacks from an interstitial adapter to its controller; each passes the adapter, so one
 * listener can serve all platforms of a zone.
 */
package com.jh.listenser;

import com.jh.adapters.DAUInterstitialAdapter;

/**
 * What an interstitial adapter reports to its controller.
 */
public interface DAUInterstitialCoreListener {
    void onReceiveAdSuccess(DAUInterstitialAdapter adapter);

    void onReceiveAdFailed(DAUInterstitialAdapter adapter, String reason);

    void onShowAd(DAUInterstitialAdapter adapter);

    void onClickAd(DAUInterstitialAdapter adapter);

    void onCloseAd(DAUInterstitialAdapter adapter);
}
