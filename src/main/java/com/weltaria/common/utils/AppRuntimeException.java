/*
 * An unchecked exception carrying only a message; EncryptUtil throws it when MD5 can't be
 * computed.
 */
package com.weltaria.common.utils;

public class AppRuntimeException extends RuntimeException {
    public AppRuntimeException(String message) {
        super(message);
    }
}
