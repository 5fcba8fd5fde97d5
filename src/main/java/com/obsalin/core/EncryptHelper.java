/*
 * Hashes text as UTF-8 with MD5 and returns the digest as upper-case hex.
 */
package com.obsalin.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class EncryptHelper {
    /**
     * MD5，大写十六进制
     */
    public static String Md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02X keeps the leading zero, so a byte 0x0A becomes "0A" and the result is
                // always 32 characters long.
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, a null text included, is rethrown wrapped in a RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
