/*
 * String constants for crash types, property keys and event names, grouped as nested classes of an
 * interface, so they are implicitly public and static. Each protected constructor throws, so no
 * instance can be created, including through a subclass.
 */
package com.renvivex.core;

public interface FridayKeys {
    class CrashType {
        public static final String ANR = "ANR";
        public static final String JAVA_CRASH = "JavaCrash";

        protected CrashType() {
            throw new IllegalAccessError(FridayConstants.UTILITY_CLASS_MESSAGE);
        }
    }

    class PropertyKey {

        public static final String NAME = "name";
        public static final String VALUE = "value";
        public static final String CODE = "$code";
        public static final String TIMESTAMP = "$ts";
        public static final String DURATION = "duration";

        protected PropertyKey() {
            throw new IllegalAccessError(FridayConstants.UTILITY_CLASS_MESSAGE);
        }
    }


    class EventName {
        public static final String PAGE_VIEW = "page_view";
        /**
         * AnalyticsManager uses this name for the session-length event it sends to both queues.
         */
        public static final String APP_DURATION = "app_duration";
        public static final String CRASH = "crash";
        public static final String BUTTON_CLICK = "button_click";

        protected EventName() {
            throw new IllegalAccessError(FridayConstants.UTILITY_CLASS_MESSAGE);
        }
    }
}
