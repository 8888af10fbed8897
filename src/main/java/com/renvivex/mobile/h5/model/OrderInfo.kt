package com.renvivex.mobile.h5.model

/**
 * 订单: H5 命令 40000 的 extras, 也是下单接口的返回
 */
class OrderInfo(val orderId: String?, val productId: String?, val orderInfo: PayInfo) {

    /**
     * 微信支付参数
     */
    class PayInfo(
        val appId: String?,
        val nonceStr: String?,
        val partnerId: String?,
        val prepayId: String?,
        val timestamp: String?,
        val sign: String?
    )
}
