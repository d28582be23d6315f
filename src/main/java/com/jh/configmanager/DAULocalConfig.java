/*
 * Int codes compared with adzType; DAUAdzManager parses ADS_TYPE_INTERS zones as
 * DAUInterstitialConfig and all others as DAUAdzBaseConfig.
 */
package com.jh.configmanager;

/**
 * Ad types, as adzType in the ad config.
 */
public class DAULocalConfig {
    public static final int ADS_TYPE_BANNER = 0;
    public static final int ADS_TYPE_INTERS = 1;
    public static final int ADS_TYPE_SPLASH = 2;
    public static final int ADS_TYPE_NATIVE = 3;
    public static final int ADS_TYPE_VIDEO = 4;
}
