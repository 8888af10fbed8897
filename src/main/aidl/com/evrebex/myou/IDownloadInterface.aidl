package com.evrebex.myou;

import com.evrebex.myou.IDownloadListener;
import com.evrebex.myou.update.model.Update;

interface IDownloadInterface {
    void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);
    void registerListener(IDownloadListener listener);
    void unRegisterListener(IDownloadListener listener);
    void doDownload(int type, in Update update);
}
