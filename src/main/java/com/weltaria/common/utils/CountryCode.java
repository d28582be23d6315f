package com.weltaria.common.utils;

/**
 * An immutable holder of name, iso and mcc, all set once in the constructor.
 */
public class CountryCode {
    public final String name;
    public final String iso;
    public final int mcc;

    public CountryCode(String name, String iso, int mcc) {
        this.name = name;
        this.iso = iso;
        this.mcc = mcc;
    }
}
