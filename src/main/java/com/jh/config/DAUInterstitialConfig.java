/*
 * DAUAdzManager gives interstitial zones this type, so getIntersConfig's cast holds.
 */
package com.jh.config;

public class DAUInterstitialConfig extends DAUAdzBaseConfig {
}
