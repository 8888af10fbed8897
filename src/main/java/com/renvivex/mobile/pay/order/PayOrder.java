/*
 * A plain holder of an order id and the channel's pay string, which WXPayChannel reads as
 * ampersand-separated key=value pairs.
 */
package com.renvivex.mobile.pay.order;

/**
 * 一笔订单：订单号与渠道的支付参数
 */
public class PayOrder {
    private String mOrderId;
    private String mPayInfo;

    public String getOrderId() {
        return mOrderId;
    }

    public void setOrderId(String orderId) {
        mOrderId = orderId;
    }

    public String getPayInfo() {
        return mPayInfo;
    }

    public void setPayInfo(String payInfo) {
        mPayInfo = payInfo;
    }
}
