package com.renvivex.picbook.pro.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.renvivex.mobile.imageloader.ImageConfig;
import com.renvivex.mobile.socialshare.IOnShareListener;
import com.renvivex.mobile.socialshare.R;
import com.renvivex.mobile.socialshare.SocialShareImpl;
import com.renvivex.mobile.socialshare.SocialShareModule;
import com.renvivex.mobile.socialshare.platform.SharePlatform;
import com.renvivex.picbook.ShareImageLoader;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @After
    public void tearDown() {
        Glide.tearDown();
    }

    @Test
    public void weChatShareAnswerReachesWaitingListener() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChatApp = new PackageInfo();
        weChatApp.packageName = "com.tencent.mm";
        weChatApp.signatures = new Signature[] {new Signature("0123456789abcdef")};
        shadowOf(app.getPackageManager()).installPackage(weChatApp);
        // as PicBookApplication sets images and sharing up
        ImageConfig.getInstance().init(app, true);
        SocialShareModule.getInstance().init("wx_test_app", "qq_test_app", ShareImageLoader.INSTANCE);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> events = new ArrayList<>();
        new SocialShareImpl(host, new IOnShareListener() {
            @Override public void onStartShare(SharePlatform platform) { events.add("start " + platform); }
            @Override public void onSuccess(SharePlatform platform) { events.add("success " + platform); }
            @Override public void onFail(SharePlatform platform, String errMsg) { events.add("fail " + platform + ": " + errMsg); }
            @Override public void onCancel(SharePlatform platform) { events.add("cancel " + platform); }
            @Override public void onPlatformNotInstall(SharePlatform platform) { events.add("not installed " + platform); }
        }).shareUrlToWeiXinFriends("title", "content", "https://example.com/book", R.drawable.share_module_default, null);
        shadowOf(Looper.getMainLooper()).idle();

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

        assertEquals(Arrays.asList("start WEIXIN", "success WEIXIN"), events);
        assertTrue(entry.isFinishing());
    }
}
