/*
 * Glide module that installs the OkHttp-based network components only while ImageConfig reports
 * OkHttp enabled; otherwise registration is skipped and Glide keeps its default components.
 */
package com.renvivex.mobile.imageloader;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.renvivex.mobile.imageloader.okhttp.OkHttpLibraryGlideModule;

/**
 * 加载框架配置文件
 */
@GlideModule
public class GlideModuleConfig extends OkHttpLibraryGlideModule {

    /**
     * 配置开启时才注册okhttp组件
     */
    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Checked once, when Glide registers components, so the setting has to be fixed before
        // Glide is first initialized.
        if (ImageConfig.getInstance().isOkHttpEnabled()) {
            super.registerComponents(context, glide, registry);
        }
    }


}
