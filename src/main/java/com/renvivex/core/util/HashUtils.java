package com.renvivex.core.util;

import com.evrebex.util.FileMd5Verifier;

/**
 * The Friday SDK's name for FileMd5Verifier.hash: MD5 of a string as lower-case hex.
 */
public class HashUtils {

    public static String hash(String text) {
        return FileMd5Verifier.hash(text);
    }
}
