package com.weltaria.common.utils;

import java.util.UUID;

/**
 * Stand-in for the advertising-id service: an id made once and kept for the process.
 */
public class AdvertisingId {

    private static AdvertisingId instance;
    private final String gaid = UUID.randomUUID().toString();

    public static synchronized AdvertisingId getIntance() {
        if (instance == null) {
            instance = new AdvertisingId();
        }
        return instance;
    }

    public String getGAID() {
        return gaid;
    }
}
