/*
 * Sends one payment to WeChat and routes the answer back. pay checks that WeChat is installed,
 * parses the order's pay string into a PayReq, registers the app id and sends the request, keeping
 * the listener in a static field. onPayResp takes that listener, clears the field and reports
 * success, cancel or the error code. PayModule and PayManager have to be set before pay runs.
 */
package com.renvivex.mobile.pay.weixin;

import com.renvivex.mobile.pay.IPayChannel;
import com.renvivex.mobile.pay.PayListener;
import com.renvivex.mobile.pay.PayManager;
import com.renvivex.mobile.pay.PayModule;
import com.renvivex.mobile.pay.PayType;
import com.renvivex.mobile.pay.order.PayOrder;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 微信支付渠道：把 payInfo 转成微信 PayReq，结果由 WXPayEntryActivity 交回
 */
public class WXPayChannel implements IPayChannel {
    /**
     * The listener of the payment WeChat is handling; one payment at a time.
     */
    private static PayListener sPayListener;

    @Override
    public PayType getPayType() {
        return PayType.WEIXIN;
    }

    /**
     * payInfo is "appid=..&noncestr=..&partnerid=..&prepayid=..&timestamp=..&sign=..".
     */
    @Override
    public void pay(PayOrder order, PayListener listener) {
        listener.onStart();
        String appId = PayModule.getInstance().getAppId();
        IWXAPI api = WXAPIFactory.createWXAPI(PayManager.getInstance().getContext(), appId);
        if (!api.isWXAppInstalled()) {
            listener.onNotSupported();
            return;
        }
        Map<String, String> params = new HashMap<>();
        for (String pair : order.getPayInfo().split("&")) {
            int index = pair.indexOf('=');
            // A pair without '=' or with an empty key is skipped. Only the first '=' splits a
            // pair, so a value may itself contain '=', as base64 padding does.
            if (index > 0) {
                params.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        PayReq req = new PayReq();
        req.appId = params.get("appid");
        req.nonceStr = params.get("noncestr");
        req.partnerId = params.get("partnerid");
        req.prepayId = params.get("prepayid");
        req.timeStamp = params.get("timestamp");
        req.sign = params.get("sign");
        // This value is fixed and not read from payInfo.
        req.packageValue = "Sign=WXPay";
        api.registerApp(appId);
        // The listener is stored before sending so that an answer arriving through onPayResp finds
        // it. When the send fails, the listener is cleared and the error is reported at once.
        sPayListener = listener;
        if (!api.sendReq(req)) {
            sPayListener = null;
            listener.onError(BaseResp.ErrCode.ERR_SENT_FAILED);
        }
    }

    /**
     * WeChat's pay answer, from WXPayEntryActivity, goes to the waiting listener once.
     */
    public static void onPayResp(BaseResp resp) {
        PayListener listener = sPayListener;
        // Clearing the field before dispatch makes a second answer for the same payment a no-op.
        sPayListener = null;
        if (listener == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            listener.onSuccess();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            listener.onCancel();
        } else {
            listener.onError(resp.errCode);
        }
    }
}
