/*
 * Reads the publishing channel from the UMENG_CHANNEL value through ContantReader, behind a lazily
 * created singleton; an unset value gives "".
 */
package com.weltaria.common.utils;

import com.weltaria.common.ContantReader;

public class ChannelUtil {

    private static ChannelUtil instance;

    public static ChannelUtil instance() {
        if (instance == null) {
            instance = new ChannelUtil();
        }
        return instance;
    }

    public String getUmengChannel() {
        return ContantReader.getAdsContantValueString("UMENG_CHANNEL", "");
    }

    /**
     * The channel the app is published in, which the UMENG_CHANNEL meta-data names.
     */
    public String getAppChannel() {
        // CommonUtil.getChannelApp uses this value as its store key, so "" finds no store.
        return getUmengChannel();
    }
}
