/*
 * WXPayChannel calls onStart before any other callback of the same payment.
 */
package com.renvivex.mobile.pay;

/**
 * 支付结果回调
 */
public interface PayListener {
    void onStart();

    void onSuccess();

    void onCancel();

    void onError(int errorCode);

    /**
     * 支付环境未就绪（如未安装微信）
     */
    void onNotSupported();
}
