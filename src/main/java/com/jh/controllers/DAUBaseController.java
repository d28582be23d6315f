/*
 * Shared base of ad zone controllers. It looks up an adapter class by platform id, leaves adapter
 * creation and failure reporting to subclasses, and sends each zone event to the report server as
 * an act code. config must be set before any report, since every report reads its adzType and
 * adzCode.
 */
package com.jh.controllers;

import com.jh.adapters.DAUAdsAdapter;
import com.jh.config.DAUAdPlatDistribConfig;
import com.jh.config.DAUAdzBaseConfig;
import com.jh.sdk.DAUConstant;
import com.jh.utils.NumUtil;

import java.util.List;

/**
 * An ad zone's controller: its config, the adapter classes of its ad type, and its reports.
 */
public abstract class DAUBaseController {

    static final int ACT_REQUEST = 1;
    static final int ACT_BACK = 2;
    static final int ACT_ROTA_REQUEST = 3;
    static final int ACT_REQ_OUT_FAIL = 4;
    static final int ACT_ROTA_REQUEST_FAIL = 5;

    public DAUAdzBaseConfig config;
    /**
     * The DAUAdPlatAdpaterConfig entries of this ad type.
     */
    public List<DAUAdPlatAdpaterConfig> adapters;

    public Class<?> getClassByAdPlatId(int platId) {
        if (adapters != null) {
            for (DAUAdPlatAdpaterConfig adapter : adapters) {
                // The first entry with the platform id wins; the result is null when adapters is
                // unset or has no such entry.
                if (adapter.adPlatConfig.platId == platId) {
                    return adapter.adpaterClass;
                }
            }
        }
        return null;
    }

    protected abstract DAUAdsAdapter newDAUAdsdapter(Class<?> adapterClass, DAUAdPlatDistribConfig distribConfig);

    protected abstract void notifyReceiveAdFailed(String message);

    /**
     * Sends DAUConstant's report of this ad zone with the action.
     */
    private void report(int act) {
        DAUConstant constant = DAUConstant.getInstance();
        // Appends the act code to the parameters getParam builds for this zone, e.g. a rotation
        // request ends in &act=3.
        constant.reportSever(constant.getParam(config.adzType, 0, config.adzCode) + "&act=" + act);
    }

    public void reportPlatformRequest() {
        // Counted before the report, so canBaseConfigReqMaxNum already sees this request in
        // today's total.
        NumUtil.getInstance().addReqNum(config.adzCode);
        report(ACT_REQUEST);
    }

    public void reportPlatformBack() {
        report(ACT_BACK);
    }

    public void reportRotaRequestAd() {
        report(ACT_ROTA_REQUEST);
    }

    public void reportReqOutAdFail() {
        report(ACT_REQ_OUT_FAIL);
    }

    public void reportRotaRequestAdFail() {
        report(ACT_ROTA_REQUEST_FAIL);
    }
}
