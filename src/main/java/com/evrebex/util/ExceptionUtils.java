package com.evrebex.util;

import com.renvivex.core.util.StackTraces;

/**
 * Stack traces as text, on the app's one StackTraces body.
 */
public class ExceptionUtils {

    public static String getStackTraceString(Throwable throwable) {
        return throwable == null ? "" : StackTraces.getStackTrace(throwable);
    }

    /**
     * The same text under the name the agents use.
     */
    public static String getStackTrace(Throwable throwable) {
        return getStackTraceString(throwable);
    }
}
