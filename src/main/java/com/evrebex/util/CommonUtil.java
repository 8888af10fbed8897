package com.evrebex.util;

/**
 * Marks in the SDK log that a step ran, under the caller's key.
 */
public class CommonUtil {

    public static void record(String key) {
        LogUtil.d("record " + key + " at " + System.currentTimeMillis());
    }
}
