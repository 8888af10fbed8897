/*
 * A Glide module that swaps the GlideUrl-to-InputStream loader for OkHttp's, so Glide fetches
 * GlideUrl models through an OkHttp client.
 */
package com.renvivex.mobile.imageloader.okhttp;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;

import java.io.InputStream;

/**
 * The app's Glide module: network images go through OkHttp instead of HttpURLConnection.
 */
public class OkHttpLibraryGlideModule extends AppGlideModule {

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // replace drops the default loaders for this model and data pair rather than adding
        // OkHttp's loader beside them.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory());
    }
}
