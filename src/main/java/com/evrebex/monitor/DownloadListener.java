package com.evrebex.monitor;

import java.io.File;

/**
 * Download events, delivered on the main thread.
 */
public interface DownloadListener {
    void onStart();

    void onProgress(long done, long total);

    void onSuccess(File file);

    void onFailure(ErrorCode errorCode, String errorMessage);
}
