/*
 * Tells EMUI from other systems by reading the hidden SystemProperties.get through reflection.
 */
package com.weltaria.common.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class OSUtils {

    public enum ROM {
        EMUI, Other
    }

    /**
     * EMUI when the system names an EMUI version, else Other.
     */
    public static ROM getRomType() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            // The static get is invoked with a null receiver; an empty or unset
            // ro.build.version.emui means Other.
            if (!TextUtils.isEmpty((String) get.invoke(null, "ro.build.version.emui"))) {
                return ROM.EMUI;
            }
        } catch (Exception e) {
            // Any reflection failure, such as the hidden class being unreachable, is printed and
            // treated as Other.
            e.printStackTrace();
        }
        return ROM.Other;
    }
}
