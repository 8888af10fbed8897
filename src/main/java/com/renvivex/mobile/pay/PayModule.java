/*
 * A lazily created singleton holding the WeChat appId that WXPayChannel uses to create and
 * register its API on each payment.
 */
package com.renvivex.mobile.pay;

/**
 * 支付配置：当前订单的微信 appId
 */
public class PayModule {
    private static PayModule sInstance;

    private String mAppId;

    public static PayModule getInstance() {
        if (sInstance == null) {
            sInstance = new PayModule();
        }
        return sInstance;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String appId) {
        mAppId = appId;
    }
}
