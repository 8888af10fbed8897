/*
 * Reports which phone vendor the device comes from and whether that vendor's push classes are on
 * the classpath. These are separate answers, so callers combine getVendor with isVendorSupported.
 * Class presence is probed once in the static initializer and cached in the two flags.
 */
package com.renvivex.library.push.util;

import android.os.Build;
import android.text.TextUtils;

import org.joor.Reflect;

public class VendorDetector {
    private static boolean huaweiSupported;
    private static boolean xiaomiSupported;

    static {
        try {
            // Class.forName throws rather than returning null when a class is missing, so the
            // catch is what sets false. Catching Throwable also covers linkage errors while
            // loading.
            huaweiSupported = Class.forName("com.huawei.hms.api.Api") != null && Class.forName("com.huawei.hms.support.api.push.HuaweiPush") != null;
        } catch (Throwable e) {
            huaweiSupported = false;
        }

        try {
            xiaomiSupported = Class.forName("com.xiaomi.mipush.sdk.MiPushClient") != null;
        } catch (Throwable e) {
            xiaomiSupported = false;
        }
    }

    private VendorDetector() {
    }

    public static VendorType getVendor() {
        // The system-property check runs before the manufacturer check, so a device matching both
        // reports the first vendor.
        if (isEmui()) {
            return VendorType.HUAWEI;
        } else if (isXiaomi()) {
            return VendorType.XIOAMI;
        } else {
            return VendorType.OTHER;
        }
    }

    public static boolean isVendorSupported(VendorType vendorType) {
        if (vendorType == VendorType.HUAWEI) {
            return huaweiSupported;
        } else if (vendorType == VendorType.XIOAMI) {
            return xiaomiSupported;
        }
        // OTHER, or any other value including null, reports unsupported.
        return false;
    }

    private static boolean isEmui() {
        int version = 0;
        try {
            // Reads the system property through reflection on the hidden SystemProperties class.
            // An empty value, a non-numeric value or a reflection failure leaves version at 0, so
            // the check returns false; only a level of 10 or more counts.
            String apiLevel = Reflect.on("android.os.SystemProperties").call("get", new Object[]{"ro.build.hw_emui_api_level"}).get();
            if (!TextUtils.isEmpty(apiLevel)) {
                version = Integer.parseInt(apiLevel);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version >= 10;
    }

    private static boolean isXiaomi() {
        // Exact, case-sensitive match on the manufacturer string.
        return "Xiaomi".equals(Build.MANUFACTURER);
    }
}
