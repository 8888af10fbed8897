/*
 * Holds the same fixed app_name string resource id as CompatResources, in its own class that
 * cannot be instantiated.
 */
package com.renvivex.library.push.resources.strings;

/**
 * 字符串资源 id
 */
public final class AppResources {

    private AppResources() {
    }

    public static final class StringIds {

        public static final int app_name = 2131623976;

        private StringIds() {
        }
    }
}
