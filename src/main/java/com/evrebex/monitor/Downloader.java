package com.evrebex.monitor;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

/**
 * Runs one DownloadTask at a time; its events come on the main thread.
 */
public class Downloader {
    private static Downloader sInstance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private DownloadTask mTask;

    public static synchronized Downloader getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Downloader();
        }
        return sInstance;
    }

    /**
     * Downloads updateInfo.downloadUrl to targetFile; while a download runs, answers ALREADY_DOWNLOADING.
     */
    public synchronized void download(Context context, UpdateInfo updateInfo, File targetFile, DownloadListener listener) {
        if (mTask != null && !mTask.isCompleted()) {
            listener.onFailure(ErrorCode.ALREADY_DOWNLOADING, ErrorCode.ALREADY_DOWNLOADING.getMessage());
            return;
        }
        mTask = new DownloadTask(context, mHandler, updateInfo, targetFile, listener);
        mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, updateInfo.downloadUrl);
    }
}
