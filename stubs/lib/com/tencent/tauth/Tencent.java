package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the QQ SDK's Tencent (com.tencent.tauth, not served by Maven Central). QQ is not
 * installed here, so every share answers as the SDK does without QQ: the listener's onError, with
 * ERROR_QQ_NOT_INSTALLED; no QQ activity ever returns a result.
 */
public class Tencent {

    public static final int ERROR_QQ_NOT_INSTALLED = -6;

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answerWithoutQQ(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerWithoutQQ(listener);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerWithoutQQ(listener);
    }

    /**
     * True when the result belonged to a QQ request; with no QQ none ever does.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private void answerWithoutQQ(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "appId " + mAppId));
        }
    }
}
