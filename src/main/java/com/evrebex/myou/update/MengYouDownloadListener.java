/*
 * Callbacks through which the update flow reports download start, progress, failure and success,
 * and asks the app to install or to show an update dialog; each carries the Update concerned.
 */
package com.evrebex.myou.update;

import com.evrebex.myou.update.model.Update;

public interface MengYouDownloadListener {
    void onDownloadStart(Update update);

    void onDownloadUpdate(int progressPercent, Update update);

    void onDownloadFailed(int code, String reason, Update update);

    void onDownloadSuccess(String updateFilePath, Update update);

    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);

    void onReadyInstall(Update update);

    void onShowUpdateDialog(Update update);
}
