/*
 * Opens FeedBackAct on the feedback page for this app, with the package name and version name
 * added as query parameters to the base URL from UrlConstants.getUrlWithBackup.
 */
package com.tallara.feedback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.net.UrlConstants;

public class FeedbackAPI {

    /**
     * Opens the feedback page of the app's package and version.
     */
    public static void showFeedback(Context context) {
        String url = UrlConstants.getUrlWithBackup("http://feedback.example") + "/feedback?pkg="
                + UserAppHelper.getAppPkgName(context) + "&ver=" + UserAppHelper.getVersionName(context);
        Intent intent = new Intent(context, FeedBackAct.class);
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("title", "意见反馈");
        intent.putExtra("onlineUrl", url);
        // The same URL serves as both pages, so it is loaded whether or not the device is online.
        intent.putExtra("offlineUrl", url);
        context.startActivity(intent);
    }
}
