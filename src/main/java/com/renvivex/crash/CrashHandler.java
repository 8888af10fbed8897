package com.renvivex.crash;

import android.os.Process;
import android.util.Log;

import com.renvivex.core.FridayAgent;
import com.renvivex.core.util.StackTraces;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Volatile is needed so the double-checked locking in getInstance() never hands out a partly
     * built instance.
     */
    private static volatile CrashHandler instance;

    /** The default handler before this one (the system's, or another crash reporter's). */
    private final Thread.UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    /**
     * At the time of uncaught exception
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {

        // The kill sits in finally, so the process exits even if reporting throws. The throwable
        // is passed on to the handler that was the default before this one.
        try {
            FridayAgent.reportJavaCrash(StackTraces.getStackTrace(e));

            FridayAgent.endCurrentActivity();

            // write crash log
            Log.e("System.err", StackTraces.getStackTrace(e));
        } finally {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
            // exit
            Process.killProcess(Process.myPid());
        }
    }

}
