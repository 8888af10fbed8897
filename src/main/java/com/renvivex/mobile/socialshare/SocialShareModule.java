/*
 * Process-wide holder for the WeiXin id, QQ app id and outer bitmap loader set by init and read
 * back through getters. It also has a helper that registers an app id with the WeiXin SDK.
 */
package com.renvivex.mobile.socialshare;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * desc: 分享的注册入口, 以及维持分享过程中的必要依赖。
 */
public class SocialShareModule {
    public static SocialShareModule sInstance;

    private String mWeiXinId;
    private String mQQAppId;

    private IOnOuterBitmapLoadListener mOnOuterBitmapLoadListener;

    public static SocialShareModule getInstance() {
        // Created lazily on the first call, after which the same object is returned; its fields
        // stay null until init runs.
        if (sInstance == null) {
            sInstance = new SocialShareModule();
        }

        return sInstance;
    }

    /**
     * 初始化微信 id、qq appId 以及外部 bitmap 加载者
     */
    public void init(String wxId, String qqId, IOnOuterBitmapLoadListener onOuterBitmapLoadListener) {
        mWeiXinId = wxId;
        mQQAppId = qqId;

        mOnOuterBitmapLoadListener = onOuterBitmapLoadListener;
    }

    /**
     * 获取微信 id
     */
    public String getWeiXinId() {
        return mWeiXinId;
    }

    /**
     * 获取 qq appId
     */
    public String getQQAppId() {
        return mQQAppId;
    }

    public IOnOuterBitmapLoadListener getOnOuterBitmapLoadListener() {
        return mOnOuterBitmapLoadListener;
    }

    /**
     * 注册到微信
     */
    public void registerApp(Context context, String appId) {
        // Uses the appId argument, not mWeiXinId, both to create the IWXAPI and to register it.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, appId);
        wxApi.registerApp(appId);
    }
}
