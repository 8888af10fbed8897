package com.renvivex.mobile.socialshare;

/**
 * desc: 外部 bitmap 加载，由接入方提供。
 * 接入方可以使用类似 Glide 等第三方进行 bitmap 统一加载。
 *
 * @hide
 */
public interface IOnOuterBitmapLoadListener {
    /**
     * Loads the image at url and reports its progress and outcome through callback.
     */
    void onLoad(String url, IOnBitmapLoadCallback callback);
}
