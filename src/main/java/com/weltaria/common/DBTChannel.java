/*
 * String constants to compare with the channel the app reports.
 */
package com.weltaria.common;

/**
 * Channel names as the UMENG_CHANNEL meta-data gives them.
 */
public class DBTChannel {
    public static final String OPPO = "oppo";
}
