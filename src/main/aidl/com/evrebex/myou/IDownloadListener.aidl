package com.evrebex.myou;

import com.evrebex.myou.update.model.Update;

interface IDownloadListener {
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);
    void onDownloadStart(in Update update);
    void onDownloadUpdate(in Update update, int progress);
    void onDownloadSuccess(in Update update, String apkPath);
    void onDownloadFailed(in Update update, int errorCode, String errorMsg);
    void onShowUpdateDialog(in Update update);
    void onReadyInstall(in Update update);
}
