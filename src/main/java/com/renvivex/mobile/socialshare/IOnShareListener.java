package com.renvivex.mobile.socialshare;

import com.renvivex.mobile.socialshare.platform.SharePlatform;

/**
 * desc: 分享监听者
 *
 * @hide
 */
public interface IOnShareListener {
    /**
     * 分享开始
     *
     * @param platform 分享平台
     */
    void onStartShare(SharePlatform platform);

    /**
     * 分享成功
     *
     * @param platform 分享平台
     */
    void onSuccess(SharePlatform platform);

    /**
     * 分享失败
     *
     * @param platform 分享平台
     * @param errMsg   错误描述
     */
    void onFail(SharePlatform platform, String errMsg);

    /**
     * 取消分享
     *
     * @param platform 分享平台
     */
    void onCancel(SharePlatform platform);

    /**
     * 未安装该平台
     *
     * @param platform 分享平台
     */
    void onPlatformNotInstall(SharePlatform platform);
}
