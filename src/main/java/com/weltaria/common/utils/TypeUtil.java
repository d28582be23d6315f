/*
 * Conversions: an Object to an int with a fallback, and the current local date and time as text.
 */
package com.weltaria.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TypeUtil {

    /**
     * A Number's int value, a numeric String parsed, anything else defValue.
     */
    public static int ObjectToIntDef(Object value, int defValue) {
        if (value instanceof Number) {
            // intValue truncates: 3.9 gives 3, and a long past int range wraps.
            return ((Number) value).intValue();
        }
        if (value instanceof String) {
            try {
                // Spaces around the number are trimmed, so " 42 " gives 42; "4.2", "" or a value
                // past int range give defValue, and null matches neither type and gives defValue
                // too.
                return Integer.parseInt(((String) value).trim());
            } catch (NumberFormatException e) {
                return defValue;
            }
        }
        return defValue;
    }

    public static String getCurDateTimeStr() {
        // Uses the device's time zone and a 24-hour clock; Locale.ENGLISH keeps the digits ASCII
        // whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }
}
