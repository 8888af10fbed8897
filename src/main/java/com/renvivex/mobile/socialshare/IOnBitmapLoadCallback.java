package com.renvivex.mobile.socialshare;

import android.graphics.Bitmap;

/**
 * desc: bitmap 加载完成回调接口
 *
 * @hide
 */
public interface IOnBitmapLoadCallback {
    /**
     * 加载开始
     */
    void onLoadStart();

    /**
     * 加载成功
     *
     * @param bitmap bitmap
     */
    void onLoadCompleted(Bitmap bitmap);

    /**
     * 加载失败
     */
    void onLoadFailed();
}
