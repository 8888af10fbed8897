/*
 * The keys of the PayChannelFactory registry; WEIXIN is served by WXPayChannel.
 */
package com.renvivex.mobile.pay;

/**
 * 支付渠道
 */
public enum PayType {
    WEIXIN
}
