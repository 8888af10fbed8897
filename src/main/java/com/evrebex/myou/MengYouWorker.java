/*
 * Runs posted Runnables one at a time, in the order they are posted, on a single shared background
 * thread named "MengYouWorker".
 */
package com.evrebex.myou;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The SDK's background thread for uploads and file work.
 */
public class MengYouWorker {
    private static MengYouWorker sInstance;
    private final Handler mHandler;

    private MengYouWorker() {
        // The thread is started once, when the singleton is first requested, and its Looper then
        // serves every later post.
        HandlerThread thread = new HandlerThread("MengYouWorker");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public static synchronized MengYouWorker getInstance() {
        if (sInstance == null) {
            sInstance = new MengYouWorker();
        }
        return sInstance;
    }

    public void post(Runnable runnable) {
        mHandler.post(runnable);
    }
}
