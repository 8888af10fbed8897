/*
 * Opens another installed app from an activity, picked by an integer type code, and TYPE_WEIXIN is
 * the only code handled. jumpToApp dispatches on the code, and jumpToWeixin asks the
 * PlatformHelper singleton whether the target is installed before starting its launcher activity;
 * unknown codes, a missing app and any exception all end in a toast instead of a thrown error.
 */
package com.renvivex.mobile.h5.jump;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import com.renvivex.mobile.util.ToastUtil;
import com.renvivex.mobile.h5.R;
import com.renvivex.mobile.socialshare.platform.PlatformHelper;

/**
 * 跳转其他应用工具类
 */

public final class JumpToOtherAppHelper {

    private static final String TAG = "JumpToOtherAppHelper";

    public static final int TYPE_WEIXIN = 1;

    private JumpToOtherAppHelper() {
    }

    /**
     * Any other code, such as 0 or 2, shows the wrong_data toast and starts nothing.
     */
    public static void jumpToApp(Activity activity, int type) {
        if (type == TYPE_WEIXIN) {
            jumpToWeixin(activity);
        } else {
            ToastUtil.showToast(activity, R.string.wrong_data);
        }
    }

    private static void jumpToWeixin(Activity activity) {
        try {
            PlatformHelper platformHelper = PlatformHelper.getInstance();
            if (!platformHelper.isInstallWeiXin(activity)) {
                ToastUtil.showToast(activity, R.string.social_share_no_install_weixin);
            } else {
                Intent intent = new Intent();
                ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                intent.setAction(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                // NEW_TASK launches the target in its own task rather than on the caller's back
                // stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setComponent(cmp);
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            // Exceptions from the install check or startActivity, for example when the named
            // activity is not found, are logged and shown as wrong_data.
            Log.e(TAG, e.getMessage());
            ToastUtil.showToast(activity, R.string.wrong_data);
        }
    }
}
