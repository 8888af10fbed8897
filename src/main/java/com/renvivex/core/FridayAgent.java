/*
 * Static entry point for the app. init stores the context, starts the AnalyticsManager, and
 * installs the crash handler and ANR watchdog when their settings are on; every other call
 * forwards to that manager. Before init or after release, getAgent returns null, so calls only log
 * a warning and getSessionId returns null. release tears the manager down, clears AppContext and
 * resets FridaySettings, after which init may run again.
 */
package com.renvivex.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.renvivex.app.AnalyticsManager;
import com.renvivex.app.AppContext;
import com.renvivex.crash.CrashHandler;
import com.renvivex.crash.anr.AnrWatchDog;
import com.renvivex.core.util.Logger;

import java.util.Map;

public class FridayAgent {
    private static final String NOT_INITIALIZED_MESSAGE = "friday have not init";
    /**
     * Set to null by release, so the next init fetches a fresh manager.
     */
    private static AnalyticsManager agent;
    private static boolean initialized;

    private FridayAgent() {
        throw new IllegalAccessError(FridayConstants.UTILITY_CLASS_MESSAGE);
    }


    public static void init(Context context) {
        if (initialized) {
            Logger.info("FridayAnalyzeAgent has been initialized");
            return;
        }

        // Set before start, because getAgent creates the manager only once this flag is true.
        initialized = true;
        // Must come first, because generating a session id reads the user id through
        // AppContext.get.
        AppContext.init(context);

        getAgent().start();

        if (FridaySettings.isCrashEnabled()) {

            // The default handler applies to every thread that has no handler of its own.
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance());
        }

        if (FridaySettings.isAnrEnabled()) {
            AnrWatchDog.getInstance().start();
        }
    }

    public static void release() {
        Logger.info("release friday sdk");

        // Settings are reset last, so a later init reads defaults unless the settings are set
        // again.
        initialized = false;
        if (getAgent() != null) {
            getAgent().release();
            agent = null;
        }
        AppContext.release();
        FridaySettings.reset();
    }

    public static void onResume(Context activity) {
        if (getAgent() != null) {
            getAgent().onResume(activity);
        } else {
            Logger.warn(NOT_INITIALIZED_MESSAGE);
        }
    }

    public static void onPause(Context context) {
        if (getAgent() != null) {
            getAgent().onPause(context);
        } else {
            Logger.warn(NOT_INITIALIZED_MESSAGE);
        }
    }

    public static void onPageStart(String pageName) {
        if (getAgent() != null) {
            getAgent().onPageStart(pageName);
        } else {
            Logger.warn(NOT_INITIALIZED_MESSAGE);
        }
    }

    public static void onPageStop(String pageName) {
        if (getAgent() != null) {
            getAgent().onPageStop(pageName);
        } else {
            Logger.warn(NOT_INITIALIZED_MESSAGE);
        }
    }


    public static void onEvent(String eventName){
        if (getAgent() != null) {
            getAgent().onEvent(eventName);
        } else {
            Logger.warn(NOT_INITIALIZED_MESSAGE);
        }
    }


    public static void onEventValue(String eventName, String value){
        if (getAgent() != null) {
            getAgent().onEventValue(eventName, value);
        } else {
            Logger.warn(NOT_INITIALIZED_MESSAGE);
        }
    }

    public static void onEventMap(String eventName, Map<String, Object> customParams){
        if (getAgent() != null) {
            getAgent().onEventMap(eventName, customParams);
        } else {
            Logger.warn(NOT_INITIALIZED_MESSAGE);
        }
    }


    public static void onOtherEventMap(String eventName, Map<String, Object> customParams) {
        if (getAgent() != null) {
            getAgent().onOtherEventMap(eventName, customParams);
        } else {
            Logger.warn(NOT_INITIALIZED_MESSAGE);
        }
    }

    public static void flush(boolean immediate) {
        if (immediate) {
            flushNow();
        } else {
            // The delayed flush is posted to the calling thread's Looper after FLUSH_DELAY_MILLIS,
            // so the caller needs a Looper. The agent is looked up only when the flush runs.
            Handler handler = new Handler(Looper.myLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    flushNow();
                }
            }, FridayConstants.FLUSH_DELAY_MILLIS);
        }
    }

    public static void flushNow() {
        if (getAgent() != null) {
            getAgent().flush();
        } else {
            Logger.warn(NOT_INITIALIZED_MESSAGE);
        }
    }

    public static void reportJavaCrash( String stackTrace) {
        // Sent through onError, so the crash is written on the calling thread.
        onError(FridayKeys.CrashType.JAVA_CRASH, stackTrace);
    }


    public static void onError(String errorType, String stackTrace) {
        if (getAgent() != null) {
            getAgent().onError(errorType, stackTrace);
        } else {
            Logger.warn(NOT_INITIALIZED_MESSAGE);
        }
    }

    public static void endCurrentActivity() {
        if (getAgent() != null) {
            getAgent().endCurrentActivity();
        } else {
            Logger.warn(NOT_INITIALIZED_MESSAGE);
        }
    }

    public static Context getContext() {
        return AppContext.get();
    }

    public static String getSessionId() {
        if (getAgent() != null) {
            return getAgent().getSessionId();
        } else {
            Logger.warn(NOT_INITIALIZED_MESSAGE);
        }
        return null;
    }

    /**
     * Creates the manager on first use after init; before init it is null.
     */
    private static AnalyticsManager getAgent() {
        if (agent == null && initialized) {
            agent = AnalyticsManager.getInstance();
        }
        return agent;
    }

}
