/*
 * Helpers for the app's identity: the store package of its channel, the app key by app type, a
 * bounded random number and the package name.
 */
package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.common.AppType;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class CommonUtil {

    /**
     * Channel names to store packages; the lookup is exact and case-sensitive, so "Huawei" finds
     * nothing.
     */
    private static final Map<String, String> CHANNEL_STORES = new HashMap<>();

    static {
        CHANNEL_STORES.put("huawei", "com.huawei.appmarket");
        CHANNEL_STORES.put("oppo", "com.heytap.market");
        CHANNEL_STORES.put("vivo", "com.bbk.appstore");
        CHANNEL_STORES.put("xiaomi", "com.xiaomi.market");
        CHANNEL_STORES.put("google", "com.android.vending");
    }

    /**
     * The store package of the app's channel; null when the channel has no known store.
     */
    public static String getChannelApp() {
        // Example: channel "vivo" gives "com.bbk.appstore"; an unknown or empty channel gives
        // null, which callers must handle.
        return CHANNEL_STORES.get(ChannelUtil.instance().getAppChannel());
    }

    /**
     * The DBT app key for SDK apps, the Umeng app key otherwise.
     */
    public static String getAppKey(String appTypeName, Context context) {
        // A null appTypeName fails this comparison and gets the Umeng key.
        if (AppType.SDK.name.equals(appTypeName)) {
            return UnionIdUtils.getDbtId(context);
        }
        return UnionIdUtils.getInstance().getUmengAppKey();
    }

    /**
     * A random number from min to max, both included.
     */
    public static int getRandom(int min, int max) {
        // Example: getRandom(3, 5) draws nextInt(3), giving 3, 4 or 5. max below min, or a span
        // past int range, gives nextInt a non-positive bound and it throws
        // IllegalArgumentException.
        return min + new Random().nextInt(max - min + 1);
    }

    public static String getAppPkgName(Context context) {
        return context.getPackageName();
    }
}
