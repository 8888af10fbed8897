/*
 * Holds one fixed integer id for the app_name string resource; the class cannot be instantiated.
 */
package com.renvivex.library.push.resources.compat;

/**
 * 字符串资源 id
 */
public final class CompatResources {

    private CompatResources() {
    }

    public static final class StringIds {

        public static final int app_name = 2131623976;

        private StringIds() {
        }
    }
}
