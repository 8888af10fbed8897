package com.zhy.m.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for MPermissions (com.zhy.m.permission.MPermissions, not served by Maven Central):
 * checks and requests runtime permissions and hands each result to the class
 * {@code <Activity>$$PermissionProxy} beside the requesting activity.
 */
public class MPermissions {

    private static final String PROXY_SUFFIX = "$$PermissionProxy";

    private MPermissions() {
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Permissions already held lead straight to grant. Otherwise the proxy may first show its
     * rationale; else the system dialog is asked for the missing ones.
     */
    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        List<String> denied = new ArrayList<>();
        boolean showRationale = false;
        for (String permission : permissions) {
            if (!isPermissionGranted(activity, permission)) {
                denied.add(permission);
                showRationale |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        PermissionProxy<Activity> proxy = findProxy(activity);
        if (denied.isEmpty()) {
            if (proxy != null) {
                proxy.grant(activity, requestCode);
            }
            return;
        }
        if (showRationale && proxy != null && proxy.needShowRationale(requestCode)) {
            proxy.rationale(activity, requestCode);
            return;
        }
        ActivityCompat.requestPermissions(activity, denied.toArray(new String[0]), requestCode);
    }

    /**
     * Called from the activity's onRequestPermissionsResult: all granted leads to grant, any
     * refusal (or a cancelled request, with no results) to denied.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        PermissionProxy<Activity> proxy = findProxy(activity);
        if (proxy == null) {
            return;
        }
        if (grantResults.length == 0) {
            proxy.denied(activity, requestCode);
            return;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                proxy.denied(activity, requestCode);
                return;
            }
        }
        proxy.grant(activity, requestCode);
    }

    @SuppressWarnings("unchecked")
    private static PermissionProxy<Activity> findProxy(Activity activity) {
        try {
            Class<?> proxyClass = Class.forName(activity.getClass().getName() + PROXY_SUFFIX);
            return (PermissionProxy<Activity>) proxyClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
