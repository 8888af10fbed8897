/*
 * Callback contract with four per-platform events: start, result, error carrying the Throwable,
 * and cancel.
 */
package com.renvivex.mobile.socialshare;

import com.renvivex.mobile.socialshare.platform.SharePlatform;

/**
 * desc: 分享过程监听者
 *
 * @hide
 */
public interface OnSharePostListener {
    void onStart(SharePlatform platform);
    void onResult(SharePlatform platform);
    void onError(SharePlatform platform, Throwable throwable);
    void onCancel(SharePlatform platform);
}
