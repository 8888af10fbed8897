/*
 * Fixed values shared across the agent: a 10 * 1000 = 10000 ms flush delay, cache and crash file
 * names, the schema version and the report endpoint. The private constructor throws.
 */
package com.renvivex.core;

public class FridayConstants {
    public static final int FLUSH_DELAY_MILLIS = 10 * 1000;
    public static final int SCHEMA_VERSION = 1;
    public static final String UTILITY_CLASS_MESSAGE = "Utility class";
    public static final String CACHE_FILE_NAME = "friday_cache";
    public static final String OTHER_CACHE_FILE_NAME = "friday_other_cache";
    public static final String CRASH_FILE_NAME = "friday_crash";
    public static final String REPORT_URL = "https://report.example/friday/agent/api/app/v2/report";

    private FridayConstants() {
        throw new IllegalAccessError(UTILITY_CLASS_MESSAGE);
    }
}
