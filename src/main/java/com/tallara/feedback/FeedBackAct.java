/*
 * Builds a WebView as its whole content and picks the page from the intent extras title, onlineUrl
 * and offlineUrl.
 */
package com.tallara.feedback;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * Shows a page under a title: the online one when the device is online and it is given, else the
 * offline one.
 */
public class FeedBackAct extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = new WebView(this);
        setContentView(webView);
        String onlineUrl = getIntent().getStringExtra("onlineUrl");
        NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo is null when no network is active, which counts as offline.
        boolean online = network != null && network.isConnected();
        // An empty or missing onlineUrl also falls back to offlineUrl, even when the device is
        // online.
        webView.loadUrl(online && !TextUtils.isEmpty(onlineUrl) ? onlineUrl : getIntent().getStringExtra("offlineUrl"));
    }
}
