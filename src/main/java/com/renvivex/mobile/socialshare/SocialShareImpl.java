/*
 * Implements ISocialShareHandler by routing each share request to the Tencent SDK wrappers. Each
 * WeiXin call gets a fresh, registered WXShareImpl, while one QQShareImpl is created in the
 * constructor and reused. Every entry point first asks PlatformHelper whether the target app is
 * installed; if not, it reports onPlatformNotInstall and returns. The WeiXin and URL paths wrap
 * their work in try/catch, logging any exception and turning it into onFail.
 * shareCustomContentByType maps a ShareDataModel onto the four URL methods.
 */
package com.renvivex.mobile.socialshare;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.renvivex.mobile.socialshare.platform.PlatformHelper;
import com.renvivex.mobile.socialshare.platform.SharePlatform;
import com.renvivex.mobile.socialshare.qq.QQShareImpl;
import com.renvivex.mobile.socialshare.weixin.ShareMiniAppModel;
import com.renvivex.mobile.socialshare.weixin.WXShareImpl;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.tauth.Tencent;

/**
 * desc: 分享实现入口
 *
 * @hide
 */
public class SocialShareImpl implements ISocialShareHandler {
    private static final String TAG = "SocialShareImpl";

    /**
     * Held for the lifetime of this object and passed to every WXShareImpl and to the shared
     * QQShareImpl.
     */
    private Activity mActivity;
    private IOnShareListener mOnShareListener;
    private PlatformHelper mPlatformHelper;
    private QQShareImpl mQQShareImpl;

    public SocialShareImpl(Activity activity, IOnShareListener onShareListener) {
        mActivity = activity;
        mOnShareListener = onShareListener;
        mPlatformHelper = PlatformHelper.getInstance();
        // Built once here, so every QQ and QZone call on this instance goes through the same
        // QQShareImpl and listener.
        mQQShareImpl = new QQShareImpl(mActivity, mOnShareListener);
    }

    @Override
    public void shareCustomContentToMiniApp(ShareMiniAppModel shareModel) {
        try {
            if (!mPlatformHelper.isInstall(mActivity, SharePlatform.WEIXIN)) {
                mOnShareListener.onPlatformNotInstall(SharePlatform.WEIXIN);
                return;
            }

            // register() returns the WXShareImpl used for the rest of the call, and the listener
            // is attached before the share call is made.
            WXShareImpl wxShareImpl = new WXShareImpl(mActivity).register();
            wxShareImpl.setListener(mOnShareListener);
            // The not-installed event above reports WEIXIN, but the start and failure events use
            // WEIXIN_MINI_APP.
            mOnShareListener.onStartShare(SharePlatform.WEIXIN_MINI_APP);
            // R.drawable.share_module_default is passed to shareToMinProgram alongside the model.
            wxShareImpl.shareToMinProgram(mActivity, shareModel, R.drawable.share_module_default);
        }catch (Exception e) {
            Log.e(TAG ,TAG, e);
            mOnShareListener.onFail(SharePlatform.WEIXIN_MINI_APP, e.getMessage());
        }
    }

    @Override
    public void shareUrlToWeiXinFriends(String title, String content, String url, int resId, String imgUrl) {
        try {
            if (!mPlatformHelper.isInstall(mActivity, SharePlatform.WEIXIN)) {
                mOnShareListener.onPlatformNotInstall(SharePlatform.WEIXIN);
                return;
            }

            WXShareImpl wxShareImpl = new WXShareImpl(mActivity).register();
            wxShareImpl.setListener(mOnShareListener);
            mOnShareListener.onStartShare(SharePlatform.WEIXIN);
            // WXSceneSession selects the chat-session scene; the moment variant below differs only
            // in WXSceneTimeline and the platform it reports.
            wxShareImpl.shareUrl(mActivity, SendMessageToWX.Req.WXSceneSession, title, content, url, resId, imgUrl);
        } catch (Exception e) {
            Log.e(TAG ,TAG, e);
            mOnShareListener.onFail(SharePlatform.WEIXIN, e.getMessage());
        }
    }

    @Override
    public void shareUrlToWeiXinMoment(String title, String content, String url, int resId, String imgUrl) {
        try {
            if (!mPlatformHelper.isInstall(mActivity, SharePlatform.WEIXIN)) {
                // The not-installed event reports WEIXIN here, not WEIXIN_MOMENT, unlike
                // shareImageToWeiXinPlatform, which reports the requested platform.
                mOnShareListener.onPlatformNotInstall(SharePlatform.WEIXIN);
                return;
            }

            WXShareImpl wxShareImpl = new WXShareImpl(mActivity).register();
            wxShareImpl.setListener(mOnShareListener);
            mOnShareListener.onStartShare(SharePlatform.WEIXIN_MOMENT);
            wxShareImpl.shareUrl(mActivity, SendMessageToWX.Req.WXSceneTimeline, title, content, url, resId, imgUrl);
        } catch (Exception e) {
            Log.e(TAG ,TAG, e);
            mOnShareListener.onFail(SharePlatform.WEIXIN_MOMENT, e.getMessage());
        }
    }

    @Override
    public void shareUrlToQQ(String title, String content, String url, String localImageUrl, String imgUrl) {
        try {
            if (!mPlatformHelper.isInstall(mActivity, SharePlatform.QQ)) {
                mOnShareListener.onPlatformNotInstall(SharePlatform.QQ);
                return;
            }

            // onStartShare fires only after shareUrlToQQ returns. If that call throws, the
            // listener gets onFail with no preceding onStartShare; the QZone method below keeps
            // the same order.
            mQQShareImpl.shareUrlToQQ(title, content, url, localImageUrl, imgUrl);
            mOnShareListener.onStartShare(SharePlatform.QQ);
        } catch (Exception e) {
            Log.e(TAG ,TAG, e);
            mOnShareListener.onFail(SharePlatform.QQ, e.getMessage());
        }
    }

    @Override
    public void shareUrlToQZone(String title, String content, String url, String localImageUrl, String imgUrl) {
        try {
            if (!mPlatformHelper.isInstall(mActivity, SharePlatform.QQ)) {
                mOnShareListener.onPlatformNotInstall(SharePlatform.QQ);
                return;
            }

            mQQShareImpl.shareUrlToQZONE(title, content, url, localImageUrl, imgUrl);
            mOnShareListener.onStartShare(SharePlatform.QZONE);
        } catch (Exception e) {
            Log.e(TAG ,TAG, e);
            mOnShareListener.onFail(SharePlatform.QZONE, e.getMessage());
        }
    }

    @Override
    public void shareImageToWeiXinFriends(Bitmap bitmap) {
        shareImageToWeiXinPlatform(bitmap, SharePlatform.WEIXIN);
    }

    @Override
    public void shareImageToWeiXinMoment(Bitmap bitmap) {
        shareImageToWeiXinPlatform(bitmap, SharePlatform.WEIXIN_MOMENT);
    }

    @Override
    public void shareImageToQQ(String imagePath) {
        // Unlike the URL methods, this has no try/catch and raises no onStartShare. Exceptions
        // from QQShareImpl propagate to the caller.
        if (!mPlatformHelper.isInstall(mActivity, SharePlatform.QQ)) {
            mOnShareListener.onPlatformNotInstall(SharePlatform.QQ);
            return;
        }

        mQQShareImpl.shareImageToQQ(imagePath);
    }

    @Override
    public void shareImageToQZone(String imagePath) {
        // Same contract as shareImageToQQ, but it goes through shareImageToQZONE.
        if (!mPlatformHelper.isInstall(mActivity, SharePlatform.QQ)) {
            mOnShareListener.onPlatformNotInstall(SharePlatform.QQ);
            return;
        }

        mQQShareImpl.shareImageToQZONE(imagePath);
    }

    /**
     * 自定义内容的分享
     *
     * @param shareModel shareModel
     */
    @Override
    public void shareCustomContentByType(ShareDataModel shareModel) {
        // A null model reports onFail with a null platform, so listeners must accept null in that
        // argument.
        if (shareModel == null) {
            mOnShareListener.onFail(null,"shareDataModel is null");
            return;
        }

        // Switching on a null platform throws NullPointerException, so callers must set
        // sharePlatform. WEIXIN_MINI_APP and any other unlisted value reach the default branch.
        switch (shareModel.getSharePlatform()) {
            case WEIXIN:
                // getShareWeixinImgResId() is unboxed to int here, so a null value throws before
                // the called method's own try block runs.
                shareUrlToWeiXinFriends(shareModel.getTitle(), shareModel.getContent(), shareModel.getUrl(),
                        shareModel.getShareWeixinImgResId(), shareModel.getImgUrl());
                break;
            case WEIXIN_MOMENT:
                shareUrlToWeiXinMoment(shareModel.getTitle(), shareModel.getContent(), shareModel.getUrl(),
                        shareModel.getShareWeixinImgResId(), shareModel.getImgUrl());
                break;
            case QQ:
                // The QQ targets take the local image path instead of a resource id; imgUrl is
                // passed on all four branches.
                shareUrlToQQ(shareModel.getTitle(), shareModel.getContent(), shareModel.getUrl(),
                        shareModel.getShareQQLocalImageUrl(), shareModel.getImgUrl());
                break;
            case QZONE:
                shareUrlToQZone(shareModel.getTitle(), shareModel.getContent(), shareModel.getUrl(),
                        shareModel.getShareQQLocalImageUrl(), shareModel.getImgUrl());
                break;
            default:
                mOnShareListener.onFail(shareModel.getSharePlatform(),"Not support platform");
        }
    }

    private void shareImageToWeiXinPlatform(Bitmap bitmap, SharePlatform platform) {
        // The not-installed, start and failure events report the requested platform.
        if (!mPlatformHelper.isInstall(mActivity, SharePlatform.WEIXIN)) {
            mOnShareListener.onPlatformNotInstall(platform);
            return;
        }

        // Example: WEIXIN_MOMENT gives WXSceneTimeline, while WEIXIN or any other platform gives
        // WXSceneSession.
        int flag = platform == SharePlatform.WEIXIN_MOMENT ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        try {
            WXShareImpl wxShareImpl = new WXShareImpl(mActivity).register();
            wxShareImpl.setListener(mOnShareListener);
            mOnShareListener.onStartShare(platform);
            wxShareImpl.sharePhoto(bitmap, flag);
        } catch (Exception e) {
            Log.e(TAG ,TAG, e);
            mOnShareListener.onFail(platform, e.getMessage());
        }
    }

    /**
     * Static, so it needs no SocialShareImpl instance. It forwards the activity result to
     * Tencent.onActivityResultData with a null listener argument.
     */
    public static void onTencentActivityResultData(int requestCode, int resultCode, Intent intent){
        Tencent.onActivityResultData(requestCode, resultCode, intent, null);
    }
}
