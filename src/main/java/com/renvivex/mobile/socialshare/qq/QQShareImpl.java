/*
 * Sends link and image shares to QQ chat and QZone through a Tencent SDK object, created in the
 * constructor with the app id from SocialShareModule. Each public method builds a Bundle of
 * request parameters and passes it to the SDK with one of two fixed IUiListener instances. Those
 * listeners turn SDK completion, error and cancellation into IOnShareListener calls tagged QQ or
 * QZONE. The two link shares start from a common Bundle made by getShareUrlParams and then add at
 * most one image, preferring a remote URL over a local path.
 */
package com.renvivex.mobile.socialshare.qq;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.renvivex.mobile.socialshare.IOnShareListener;
import com.renvivex.mobile.socialshare.SocialShareModule;
import com.renvivex.mobile.socialshare.platform.SharePlatform;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class QQShareImpl {

    private static final String TAG = "QQShareImpl";
    private Activity mActivity;
    private Tencent mTencent;
    private IOnShareListener mOnShareListener;
    public QQShareImpl(Activity activity, IOnShareListener listener) {
        mActivity = activity;
        mOnShareListener = listener;
        // The SDK instance is tied to the activity given here, and every share method later reuses
        // mActivity as the launching activity.
        mTencent = Tencent.createInstance(SocialShareModule.getInstance().getQQAppId(), activity);
    }

    /**
     * Reports every outcome as SharePlatform.QQ, and onComplete ignores the SDK's response object.
     */
    private IUiListener mQQListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            mOnShareListener.onSuccess(SharePlatform.QQ);
        }

        @Override
        public void onError(UiError uiError) {
            mOnShareListener.onFail(SharePlatform.QQ, uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            mOnShareListener.onCancel(SharePlatform.QQ);
        }
    };

    /**
     * Same mapping as mQQListener but tagged QZONE, so callers can tell which target finished.
     */
    private IUiListener mQZoneListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            mOnShareListener.onSuccess(SharePlatform.QZONE);
        }

        @Override
        public void onError(UiError uiError) {
            mOnShareListener.onFail(SharePlatform.QZONE, uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            mOnShareListener.onCancel(SharePlatform.QZONE);
        }
    };

    public void shareUrlToQQ(String title, String summary, String targetUrl,
                             String imageLocalUrl, String imageUrl) {
        Bundle bundle = getShareUrlParams(title, summary, targetUrl);
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
            bundle.putString("imageUrl", imageUrl);
        } else {
            if (!TextUtils.isEmpty(imageLocalUrl)) {
                bundle.putString("imageLocalUrl", imageLocalUrl);
            }
        }
        mTencent.shareToQQ(mActivity, bundle, mQQListener);
    }

    public void shareUrlToQZONE(String title, String summary, String targetUrl,
                             String imageLocalUrl, String imageUrl) {
        Bundle bundle = getShareUrlParams(title, summary, targetUrl);
        // QZone takes the image under the same "imageUrl" key but as a list. The list holds at
        // most one entry and is put into the bundle even when it is empty.
        ArrayList<String> imageList = new ArrayList<String>();
        if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
            imageList.add(imageUrl);
        } else {
            if (!TextUtils.isEmpty(imageLocalUrl)) {
                imageList.add(imageLocalUrl);
            }
        }
        bundle.putStringArrayList("imageUrl", imageList);
        mTencent.shareToQzone(mActivity, bundle, mQZoneListener);
    }

    public void shareImageToQQ(String url) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 5);
        params.putString("imageLocalUrl", url);
        // Only the local file path is set, so unlike the link methods this share carries no title
        // or target URL.
        mTencent.shareToQQ(mActivity, params, mQQListener);
    }

    public void shareImageToQZONE(String url) {
        final Bundle params = new Bundle();
        final ArrayList<String> arrayList = new ArrayList<String>();
        arrayList.add(url);
        params.putInt("req_type", 3);
        params.putStringArrayList("imageUrl", arrayList);
        // QZone images go through publishToQzone rather than shareToQzone, with the path wrapped
        // in a one-element list.
        mTencent.publishToQzone(
                mActivity,
                params,
                mQZoneListener);
    }

    /**
     * Builds the base parameters common to both link shares. Callers add image keys afterwards, so
     * each call returns a new Bundle.
     */
    private Bundle getShareUrlParams(String title, String summary, String targetUrl) {
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title", title);
        bundle.putString("summary", summary);
        bundle.putString("targetUrl", targetUrl);
        bundle.putString("appName", "");
        return bundle;
    }
}
