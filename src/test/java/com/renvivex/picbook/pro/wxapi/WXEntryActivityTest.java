package com.renvivex.picbook.pro.wxapi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.renvivex.mobile.socialshare.IOnShareListener;
import com.renvivex.mobile.socialshare.SocialShareModule;
import com.renvivex.mobile.socialshare.platform.SharePlatform;
import com.renvivex.mobile.socialshare.weixin.WXShareImpl;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void weChatShareAnswerReachesWaitingListener() {
        Application app = RuntimeEnvironment.getApplication();
        SocialShareModule.getInstance().init("wx_test_app", "qq_test_app", null);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        // a share waiting for WeChat's answer, as SocialShareImpl leaves it
        WXShareImpl share = new WXShareImpl(host).register();
        share.setListener(new IOnShareListener() {
            @Override public void onStartShare(SharePlatform platform) { events.add("start " + platform); }
            @Override public void onSuccess(SharePlatform platform) { events.add("success " + platform); }
            @Override public void onFail(SharePlatform platform, String errMsg) { events.add("fail " + platform); }
            @Override public void onCancel(SharePlatform platform) { events.add("cancel " + platform); }
            @Override public void onPlatformNotInstall(SharePlatform platform) { events.add("not installed " + platform); }
        });

        // WeChat answers "sent" by starting the app's WXEntryActivity through its SDK channel
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        resp.transaction = "1";
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        Context weChat = new ContextWrapper(app) {
            @Override public String getPackageName() { return "com.tencent.mm"; }
        };
        MMessageActV2.send(weChat, args);
        Intent answer = shadowOf(app).getNextStartedActivity();

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("success WEIXIN"), events);
        assertEquals(true, entry.isFinishing());
    }
}
