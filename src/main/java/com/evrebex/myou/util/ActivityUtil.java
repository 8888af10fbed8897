package com.evrebex.myou.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.evrebex.util.ApkUtil;

import java.io.File;

public class ActivityUtil {
    /** Authority suffix of the FileProvider the manifest declares for the downloaded APKs. */
    public static final String FILE_PROVIDER_SUFFIX = ".mengyou.fileprovider";

    /**
     * Starts the system installer for apk; from Android N on the file goes through the FileProvider.
     */
    public static void startActivity(Context context, File apk) {
        Intent intent = ApkUtil.getInstallIntent(apk);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_SUFFIX, apk);
            intent.setDataAndType(uri, ApkUtil.APK_MIME_TYPE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(intent);
    }
}
