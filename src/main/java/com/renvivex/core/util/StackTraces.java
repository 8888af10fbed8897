package com.renvivex.core.util;

import com.evrebex.util.ExceptionUtils;

/**
 * The Friday SDK's name for ExceptionUtils.getStackTrace (one implementation for both SDKs).
 */
public class StackTraces {

    public static String getStackTrace(Throwable throwable) {
        return ExceptionUtils.getStackTrace(throwable);
    }
}
