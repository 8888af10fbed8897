/*
 * Callbacks from ImageLoader.loadBitmap: a start, then either a failure or the loaded bitmap.
 */
package com.renvivex.mobile.imageloader.listener;

import android.graphics.Bitmap;

/**
 * Bitmap 加载回调
 */
public interface BitmapLoadListener {
    void onLoadStart();

    void onLoadFailed();

    void onLoadCompleted(Bitmap bitmap);
}
