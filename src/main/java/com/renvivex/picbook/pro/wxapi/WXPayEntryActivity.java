/*
 * Receives WeChat's reply through the open SDK. onCreate and onNewIntent pass the launching intent
 * to an IWXAPI created with PayModule's app id, and the SDK then calls onResp on this handler. A
 * reply of the pay type goes to WXPayChannel.onPayResp, and every reply finishes the activity
 * afterwards.
 */
package com.renvivex.picbook.pro.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renvivex.mobile.pay.PayModule;
import com.renvivex.mobile.pay.weixin.WXPayChannel;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The activity WeChat starts with its pay answer (`<applicationId>.wxapi.WXPayEntryActivity`);
 * it hands the answer to the waiting WXPayChannel and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mWXApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWXApi = WXAPIFactory.createWXAPI(this, PayModule.getInstance().getAppId());
        // When handleIntent returns false, the activity closes at once instead of staying open.
        if (!mWXApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest reply when a running instance is
        // reused.
        setIntent(intent);
        mWXApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WXPayChannel.onPayResp(resp);
        }
        finish();
    }
}
