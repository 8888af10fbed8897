/*
 * Adapts ImageLoader.loadBitmap to the social-share IOnBitmapLoadCallback by forwarding each
 * start, failure and completed-bitmap event to the callback as it arrives.
 */
package com.renvivex.picbook.base.util;

import android.graphics.Bitmap;

import com.renvivex.mobile.imageloader.ImageLoader;
import com.renvivex.mobile.imageloader.listener.BitmapLoadListener;
import com.renvivex.mobile.socialshare.IOnBitmapLoadCallback;

public class BitmapLoader {

    public static void loadBitmap(String url,
                                      IOnBitmapLoadCallback callback) {
        // The callback is only called from inside the listener, so a null callback fails at the
        // first event, not here.
        ImageLoader.loadBitmap(url, new BitmapLoadListener() {
            @Override
            public void onLoadStart() {
                callback.onLoadStart();
            }

            @Override
            public void onLoadFailed() {
                callback.onLoadFailed();
            }

            @Override
            public void onLoadCompleted(Bitmap bitmap) {
                callback.onLoadCompleted(bitmap);
            }
        });
    }
}
