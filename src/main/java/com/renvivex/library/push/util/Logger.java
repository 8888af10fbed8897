/*
 * Thin wrappers over android.util.Log. log and debug write at debug level, info at info level and
 * error at error level, under the "RenvivexPush" tag unless a tag is passed.
 */
package com.renvivex.library.push.util;

import android.util.Log;

/**
 * The push SDK's log, on android.util.Log under the tag "RenvivexPush" unless one is given.
 */
public class Logger {

    private static final String TAG = "RenvivexPush";

    private Logger() {
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * The throwable's toString becomes the message, and passing the throwable itself also logs its
     * stack trace.
     */
    public static void log(String tag, Throwable throwable) {
        Log.d(tag, throwable.toString(), throwable);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message) {
        Log.i(TAG, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(Throwable throwable) {
        Log.e(TAG, throwable.toString(), throwable);
    }
}
