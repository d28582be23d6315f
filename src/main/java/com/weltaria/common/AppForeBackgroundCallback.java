/*
 * Two callbacks, one for each move of the app between foreground and background.
 */
package com.weltaria.common;

public interface AppForeBackgroundCallback {
    void onAppEnterForeground();

    void onAppEnterBackground();
}
