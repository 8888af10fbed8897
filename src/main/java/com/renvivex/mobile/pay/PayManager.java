/*
 * A lazily created singleton holding the Context that WXPayChannel passes to the WeChat API;
 * setContext has to run before any payment.
 */
package com.renvivex.mobile.pay;

import android.content.Context;

/**
 * 支付模块的全局依赖（Context）
 */
public class PayManager {
    private static PayManager sInstance;

    private Context mContext;

    public static PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
