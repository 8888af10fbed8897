package com.evrebex.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renvivex.core.util.AppInfo;

import java.io.File;

public class ApkUtil {
    public static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    public static int getVersionCode(Context context) {
        return AppInfo.getVersionCode(context);
    }

    public static String getVersionName(Context context) {
        return AppInfo.getVersionName(context);
    }

    /**
     * Installer intent for a file URI (before Android N; from N on ActivityUtil hands the file through the FileProvider).
     */
    public static Intent getInstallIntent(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk), APK_MIME_TYPE);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * The APK this app was installed from (the old file a delta patch applies to).
     */
    public static File getInstalledApk(Context context) {
        String path = context.getApplicationInfo().sourceDir;
        return path == null ? null : new File(path);
    }
}
