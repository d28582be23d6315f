package com.jh.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUInterstitialConfig;
import com.jh.listenser.DAUInterstitialCoreListener;
import com.weltaria.common.UserAppHelper;

/**
 * Stand-in for an interstitial ad network: an ad loads at once and shows as a plain dialog whose
 * "Visit" button is the click and whose closing is the close.
 */
public class LocalInterstitialAdapter extends DAUInterstitialAdapter {

    public LocalInterstitialAdapter(Context ctx, DAUInterstitialConfig config, DAUAdPlatDistribConfig platConfig,
                                    DAUInterstitialCoreListener coreListener) {
        super(ctx, config, platConfig, coreListener);
    }

    @Override
    protected boolean startRequestAd() {
        notifyRequestAdSuccess();
        return true;
    }

    @Override
    public void startShowAd() {
        Activity activity = UserAppHelper.getTopAct();
        new AlertDialog.Builder(activity != null ? activity : ctx)
                .setTitle("Ad")
                .setMessage("Test ad " + adPlatConfig.adIdVals)
                .setNeutralButton("Visit", (dialog, which) -> notifyClickAd())
                .setPositiveButton("Close", null)
                .setOnDismissListener(dialog -> notifyCloseAd())
                .show();
        notifyShowAd();
    }
}
