/*
 * Answers whether a share target's client app is installed by asking the PackageManager for fixed
 * package names. isInstall maps each SharePlatform to one or more package checks, and each check
 * returns true only when getPackageInfo returns a non-null result, with NameNotFoundException read
 * as not installed. The single instance is created on the first getInstance call and reused
 * afterwards.
 */
package com.renvivex.mobile.socialshare.platform;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PlatformHelper {

    /**
     * Stays null until the first getInstance call, which creates it whenever it finds the field
     * null.
     */
    public static PlatformHelper sInstance;

    public static PlatformHelper getInstance() {
        if (sInstance == null) {
            sInstance = new PlatformHelper();
        }
        return sInstance;
    }

    /**
     * The three WEIXIN variants all resolve to the same package check. QQ and QZONE count as
     * installed when either the QQ or the TIM package is present. Any other platform, including
     * null, yields false.
     */
    public boolean isInstall(Activity context, SharePlatform platform) {
        if (platform == SharePlatform.WEIXIN
                || platform == SharePlatform.WEIXIN_MINI_APP
                || platform == SharePlatform.WEIXIN_MOMENT) {
            return isInstallWeiXin(context);

        } else if (platform == SharePlatform.QQ
                || platform == SharePlatform.QZONE) {
            boolean isInstallQQ = isInstallQQ(context);
            // Both checks always run, because each result is stored before the OR is taken.
            boolean isInstallTim = isInstallTim(context);
            return isInstallQQ || isInstallTim;
        }
        return false;
    }

    public boolean isInstallWeiXin(Activity context) {
        boolean installed = false;
        try {
            // Flags of 0 request no extra package details, since only the package's presence
            // matters here.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            if(packageInfo != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public boolean isInstallQQ(Activity context) {
        boolean installed = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            if(packageInfo != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    public boolean isInstallTim(Activity context) {
        boolean installed = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.tencent.tim", 0);
            if(packageInfo != null) {
                installed = true;
            } else {
                installed = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

}
