package com.evrebex.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {

    public static String getStackTraceString(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }

    /**
     * The same text under the name the agents use.
     */
    public static String getStackTrace(Throwable throwable) {
        return getStackTraceString(throwable);
    }
}
