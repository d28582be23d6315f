/*
 * Plain fields that Gson fills by name from one adapter entry of the ad config.
 */
package com.jh.config;

/**
 * One ad platform of an ad zone: its rotation group, priority in the group and share of shows.
 */
public class DAUAdPlatDistribConfig {
    public int platId;
    public int groupId;
    public int priority;
    public double percent;
    public String adIdVals;
}
