package com.renvivex.app;

import android.content.Context;

/**
 * Holds the application context for the Friday SDK, from FridayAgent.init until release.
 */
public class AppContext {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    public static Context getContext() {
        return context;
    }

    /**
     * The same getter under its short name.
     */
    public static Context get() {
        return getContext();
    }

    public static void release() {
        context = null;
    }
}
