package com.weltaria.common.managers;

import java.util.UUID;

/**
 * Stand-in for the device's OAID service: an id made once and kept for the process.
 */
public class DBTMiitManager {

    private final String oaid = UUID.randomUUID().toString();

    public String getOAID() {
        return oaid;
    }
}
