package com.renvivex.library.push.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads a notification picture synchronously; null when it can't be had.
 */
public class ImageLoader {

    private ImageLoader() {
    }

    public static Bitmap loadUrl(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            Logger.log("RenvivexPush", e);
            return null;
        }
    }
}
