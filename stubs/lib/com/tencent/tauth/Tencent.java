package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the QQ SDK's Tencent (com.tencent.tauth, not served by Maven Central). A share is
 * handed to the installed QQ (or TIM), a host program that is not rebuilt here: its share activity
 * (ACTION_SEND in QQ's package, with the share's bundle and the app id) is started for a result
 * from the calling activity. QQ's answer is that activity result, which the host activity hands to
 * onActivityResultData: RESULT_OK with "ret" 0 completes, another "ret" is an error with QQ's "msg",
 * any other result code is a cancel. Without QQ or TIM the listener hears onError
 * (ERROR_QQ_NOT_INSTALLED).
 */
public class Tencent {

    public static final int ERROR_QQ_NOT_INSTALLED = -6;
    public static final int REQUEST_QQ_SHARE = 4101;
    public static final int REQUEST_QZONE_SHARE = 4102;

    private static final String[] QQ_PACKAGES = {"com.tencent.mobileqq", "com.tencent.tim"};

    /**
     * The listener of each share waiting for QQ's answer, by request code.
     */
    private static final Map<Integer, IUiListener> sWaitingListeners = new HashMap<>();

    private final String mAppId;

    private Tencent(String appId) {
        mAppId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    public void publishToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, REQUEST_QZONE_SHARE);
    }

    /**
     * True when the result belonged to a QQ share; its answer goes to the given listener, or with
     * none to the listener of that share.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        IUiListener waiting = sWaitingListeners.remove(requestCode);
        IUiListener target = listener != null ? listener : waiting;
        if (target == null) {
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            target.onCancel();
            return true;
        }
        int ret = data == null ? 0 : data.getIntExtra("ret", 0);
        if (ret == 0) {
            target.onComplete(data == null ? null : data.getExtras());
        } else {
            target.onError(new UiError(ret, data.getStringExtra("msg"), null));
        }
        return true;
    }

    private void share(Activity activity, Bundle params, IUiListener listener, int requestCode) {
        String qq = installedQQ(activity.getPackageManager());
        if (qq == null) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", "appId " + mAppId));
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(qq).putExtras(params).putExtra("appId", mAppId);
        sWaitingListeners.put(requestCode, listener);
        activity.startActivityForResult(intent, requestCode);
    }

    private static String installedQQ(PackageManager packageManager) {
        for (String packageName : QQ_PACKAGES) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                return packageName;
            } catch (PackageManager.NameNotFoundException e) {
                // try the next one
            }
        }
        return null;
    }
}
