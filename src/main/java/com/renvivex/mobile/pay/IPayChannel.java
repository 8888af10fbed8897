/*
 * A payment channel reports its PayType and runs one order, reporting through PayListener.
 */
package com.renvivex.mobile.pay;

import com.renvivex.mobile.pay.order.PayOrder;

/**
 * 一个支付渠道
 */
public interface IPayChannel {
    PayType getPayType();

    void pay(PayOrder order, PayListener listener);
}
