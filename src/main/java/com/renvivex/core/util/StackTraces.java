/*
 * Renders a throwable's full printStackTrace output, causes included, into a string through a
 * StringWriter.
 */
package com.renvivex.core.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraces {

    public static String getStackTrace(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer, true));
        return writer.toString();
    }
}
