/*
 * Pairs an adapter class, loaded by name from the ad config, with the distribution config read
 * from the same entry.
 */
package com.jh.controllers;

import com.jh.config.DAUAdPlatDistribConfig;

/**
 * An adapter class with the platform config it serves.
 */
public class DAUAdPlatAdpaterConfig {
    public Class<?> adpaterClass;
    public DAUAdPlatDistribConfig adPlatConfig;

    public DAUAdPlatAdpaterConfig(Class<?> adpaterClass, DAUAdPlatDistribConfig adPlatConfig) {
        this.adpaterClass = adpaterClass;
        this.adPlatConfig = adPlatConfig;
    }
}
