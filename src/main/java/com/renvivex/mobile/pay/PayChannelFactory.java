package com.renvivex.mobile.pay;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付渠道注册表：应用启动时注册渠道，按类型取用
 */
public class PayChannelFactory {
    private static final Map<PayType, IPayChannel> sChannels = new HashMap<>();

    public static void register(IPayChannel channel) {
        sChannels.put(channel.getPayType(), channel);
    }

    /**
     * Null when no channel of that type was registered.
     */
    public static IPayChannel create(PayType payType) {
        return sChannels.get(payType);
    }
}
