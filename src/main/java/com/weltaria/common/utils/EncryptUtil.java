/*
 * Hashes strings to 32 hex digits with MD5, which the tests check report signatures against, and
 * encrypts strings with a random key made per call that travels in front of the data, all in
 * URL-safe Base64.
 */
package com.weltaria.common.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

public class EncryptUtil {

    /**
     * Both the length of the key prefix and the cycle after which key bytes repeat.
     */
    private static final int KEY_LENGTH = 4;

    /**
     * The hex MD5 of the UTF-8 bytes of str.
     */
    public static String getMD5String(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            // "%032x" pads with leading zeros, so a digest starting with zero bytes still gives 32
            // lowercase digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // Wraps the checked failure, so callers need no try block.
            throw new AppRuntimeException("MD5 unavailable: " + e.getMessage());
        }
    }

    /**
     * Encrypts str with a key made for this call. The key leads the result, and each byte after it
     * is XORed with the key byte at its position and with the low byte of the position itself;
     * the whole is URL-safe Base64.
     */
    public static String DBT_DynamicEncrypt(String str) {
        byte[] data = str.getBytes(StandardCharsets.UTF_8);
        // The output is 4 bytes longer than the UTF-8 input; an empty str gives just the key.
        byte[] out = new byte[KEY_LENGTH + data.length];
        byte[] key = new byte[KEY_LENGTH];
        new SecureRandom().nextBytes(key);
        System.arraycopy(key, 0, out, 0, KEY_LENGTH);
        for (int i = 0; i < data.length; i++) {
            // The cast keeps the low 8 bits, so the position term repeats every 256 bytes.
            // Example: data byte 5 is XORed with key[1] and 5. Reading back takes the first 4
            // bytes as key and applies the same XORs.
            out[KEY_LENGTH + i] = (byte) (data[i] ^ key[i % KEY_LENGTH] ^ i);
        }
        // No padding or line breaks, so the text can go into a query string as is; 5 input bytes
        // make 9 output bytes, 12 characters.
        return Base64.encodeToString(out, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
