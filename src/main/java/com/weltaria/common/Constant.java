/*
 * Process-wide mutable settings: a debug switch and the host app type.
 */
package com.weltaria.common;

public class Constant {

    public static boolean DEBUGMODE = false;

    /**
     * Set by the host app before the SDK starts; never null.
     */
    public static AppType sAppType = AppType.DEFAULT;
}
