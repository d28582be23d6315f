/*
 * A fixed set of host app kinds: the private constructor allows only these three, so instances
 * compare by identity.
 */
package com.weltaria.common;

/**
 * The kind of host app the SDK runs in.
 */
public class AppType {

    public static final AppType DEFAULT = new AppType("default");
    public static final AppType COCOS_GAME_APP = new AppType("cocos_game_app");
    public static final AppType SDK = new AppType("sdk");

    public final String name;

    private AppType(String name) {
        this.name = name;
    }
}
