package com.renvivex.core.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodes cached events for the file cache: Base64 without line breaks, so a record never holds
 * the cache's ',' separator.
 */
public class Codec {

    public static byte[] encode(String text) {
        return Base64.encode(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(byte[] data) {
        return new String(Base64.decode(data, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
