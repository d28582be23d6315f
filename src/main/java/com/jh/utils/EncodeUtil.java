/*
 * getBase64Decode returns its argument as it is, null included.
 */
package com.jh.utils;

public class EncodeUtil {

    // Decodes nothing: the report server's name stays as given, and BackupUrl names the server.
    public static String getBase64Decode(String str) {
        return str;
    }
}
