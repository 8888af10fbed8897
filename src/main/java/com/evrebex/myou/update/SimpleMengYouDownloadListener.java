/*
 * Gives empty bodies for the MengYouDownloadListener callbacks, so a caller can subclass it and
 * override only the download, install or dialog events it needs; each callback here ignores its
 * arguments and returns at once.
 */
package com.evrebex.myou.update;

import com.evrebex.myou.update.model.Update;

public class SimpleMengYouDownloadListener implements MengYouDownloadListener {

    @Override
    public void onDownloadStart(Update update) {

    }

    @Override
    public void onDownloadUpdate(int progressPercent, Update update) {

    }

    @Override
    public void onDownloadFailed(int code, String reason, Update update) {

    }

    @Override
    public void onDownloadSuccess(String updateFilePath, Update update) {

    }

    @Override
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) {

    }

    @Override
    public void onReadyInstall(Update update) {

    }

    @Override
    public void onShowUpdateDialog(Update update) {

    }
}
