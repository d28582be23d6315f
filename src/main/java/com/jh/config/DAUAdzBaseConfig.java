/*
 * Plain fields that Gson fills by name from one entry of the config's adzs array; the adapters
 * read skipOutTime and adzCode, and NumUtil reads reqMaxNum.
 */
package com.jh.config;

import java.util.ArrayList;
import java.util.List;

/**
 * One ad zone. Times are in seconds, delayTime and dayDelayTime in minutes of play.
 */
public class DAUAdzBaseConfig {
    public int adzType;
    public String adzCode;
    public double reqOutTime;
    public double skipOutTime;
    public double reqInterTime;
    public double spaceTime;
    public double delayTime;
    public double dayDelayTime;
    public int reqMaxNum;
    public List<DAUAdPlatDistribConfig> adPlatDistribConfigs = new ArrayList<>();
}
