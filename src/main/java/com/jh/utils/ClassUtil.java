/*
 * Percent-encodes a string as UTF-8 for a URL query, giving "" on any exception, a null argument
 * included.
 */
package com.jh.utils;

import java.net.URLEncoder;

public class ClassUtil {

    public static String toURLEncoded(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
