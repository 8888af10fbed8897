/*
 * Loads a remote image as a Bitmap through Glide and relays each stage to a BitmapLoadListener. It
 * uses the application context stored by ImageConfig, so ImageConfig.init has to run first.
 */
package com.renvivex.mobile.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.renvivex.mobile.imageloader.listener.BitmapLoadListener;

/**
 * 图片加载入口
 */
public class ImageLoader {

    /**
     * Loads url as a bitmap with the context kept by ImageConfig; call on the main thread. A null
     * url fails at once.
     */
    public static void loadBitmap(String url, final BitmapLoadListener listener) {
        // The load is bound to the application context, so it is not cancelled with any activity,
        // and the listener may fire after a screen has closed.
        Glide.with(ImageConfig.getInstance().getContext()).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                listener.onLoadStart();
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                listener.onLoadFailed();
            }

            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                listener.onLoadCompleted(resource);
            }

            // Clearing is ignored, so the listener hears no event when Glide drops the bitmap.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
