package com.renvivex.mobile.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;

/**
 * 图片加载配置：保存 Context，并决定是否让 OkHttp 接管 Glide 的网络请求
 */
public class ImageConfig {
    private static ImageConfig sInstance;

    private Context mContext;
    private boolean mOkHttpEnabled;

    public static ImageConfig getInstance() {
        if (sInstance == null) {
            sInstance = new ImageConfig();
        }
        return sInstance;
    }

    /**
     * Stores the application context and flag, then hands Glide the app's module, as Glide's
     * generated module registry would.
     */
    public void init(Context context, boolean okHttpEnabled) {
        mContext = context.getApplicationContext();
        mOkHttpEnabled = okHttpEnabled;
        Glide glide = Glide.get(mContext);
        new GlideModuleConfig().registerComponents(mContext, glide, glide.getRegistry());
    }

    public Context getContext() {
        return mContext;
    }

    public boolean isOkHttpEnabled() {
        return mOkHttpEnabled;
    }
}
