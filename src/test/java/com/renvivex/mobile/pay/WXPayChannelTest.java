/*
 * Checks the WeChat pay path when WeChat is not installed. The test sets the pay context,
 * registers WXPayChannel with the factory, sets the app id and builds an order whose pay info is a
 * query string. It then pays through the channel that the factory returns for PayType.WEIXIN. A
 * listener appends one string per callback, and the test compares the whole list at the end.
 */
package com.renvivex.mobile.pay;

import static org.junit.Assert.assertEquals;

import com.renvivex.mobile.pay.order.PayOrder;
import com.renvivex.mobile.pay.weixin.WXPayChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXPayChannelTest {

    @Test
    public void payWithoutWeChatAnswersNotReady() {
        // as PicBookApplication sets the pay module up, then as PayH5Handler pays (command 40000)
        PayManager.getInstance().setContext(RuntimeEnvironment.getApplication());
        PayChannelFactory.register(new WXPayChannel());
        PayModule.getInstance().setAppId("wx_test_app");
        PayOrder order = new PayOrder();
        order.setOrderId("order-1");
        order.setPayInfo("appid=wx_test_app&noncestr=n1&partnerid=p1&prepayid=x1&timestamp=1700000000&sign=s1");

        final List<String> events = new ArrayList<>();
        PayChannelFactory.create(PayType.WEIXIN).pay(order, new PayListener() {
            @Override public void onStart() { events.add("start"); }
            @Override public void onSuccess() { events.add("success"); }
            @Override public void onCancel() { events.add("cancel"); }
            @Override public void onError(int errorCode) { events.add("error " + errorCode); }
            @Override public void onNotSupported() { events.add("not ready"); }
        });

        // The order is exact: onStart comes first, and no success, cancel or error callback
        // follows the not-supported one.
        assertEquals(Arrays.asList("start", "not ready"), events);
    }
}
