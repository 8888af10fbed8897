package com.renvivex.mobile.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ToastUtil {

    /**
     * The app's toast layout; its text goes into the view with id android.R.id.message. With no
     * layout set, the system toast is shown.
     */
    private static int sLayoutId;

    private ToastUtil() {
    }

    public static void setLayoutId(int layoutId) {
        sLayoutId = layoutId;
    }

    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        showToast(context, context.getString(resId));
    }

    public static void showToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Toast toast;
        if (sLayoutId != 0) {
            View view = LayoutInflater.from(appContext).inflate(sLayoutId, null);
            ((TextView) view.findViewById(android.R.id.message)).setText(text);
            toast = new Toast(appContext);
            toast.setView(view);
            toast.setDuration(Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(appContext, text, Toast.LENGTH_SHORT);
        }
        toast.show();
    }

    /**
     * A network error message, shown as any other toast.
     */
    public static void showNetworkToast(Context context, String text) {
        showToast(context, text);
    }
}
