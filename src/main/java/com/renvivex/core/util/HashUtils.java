/*
 * Computes an MD5 digest of a string's UTF-8 bytes and renders it as lower-case hex.
 */
package com.renvivex.core.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * MD5 of a string as 32 lower-case hex digits.
 */
public class HashUtils {

    public static String hash(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x on a negative byte adds 256, so -1 becomes "ff" and every byte gives
                // exactly two digits.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            Logger.error("hash", e);
            return String.valueOf(text.hashCode());
        }
    }
}
