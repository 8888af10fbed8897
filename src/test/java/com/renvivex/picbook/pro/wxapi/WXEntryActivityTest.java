/*
 * Delivers WeChat auth answers to the app the way the WeChat SDK's channel does, then checks what
 * the login does with them. installWeChat registers a "com.tencent.mm" package carrying the
 * signature the SDK holds. answerAsWeChat sends a response from a context reporting that package,
 * resolves the started intent through the package manager and builds the resolved activity. The
 * test taps WeChat login on WelcomeActivity and reads the state from the auth request the app
 * sent. It then checks that an answer with a different state starts nothing, while one with the
 * sent state reaches MainPageWebActivity.
 */
package com.renvivex.picbook.pro.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.renvivex.picbook.AppStandIns;
import com.renvivex.picbook.MainPageWebActivity;
import com.renvivex.picbook.R;
import com.renvivex.picbook.base.config.ConfigServerInfo;
import com.renvivex.picbook.welcome.ui.WelcomeActivity;
import com.renvivex.stubs.server.PicBookApiServer;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** WeChat's answers, sent as WeChat sends them: to the app package's .wxapi activities. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /** WeChat as the SDK finds it installed: signed with the certificate the SDK checks for. */
    public static void installWeChat() throws Exception {
        // Reflection reads the SDK's private static WX_APP_SIGNATURE, so the installed package
        // carries exactly the signature value the SDK compares against.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChatApp = new PackageInfo();
        weChatApp.packageName = "com.tencent.mm";
        weChatApp.signatures = new Signature[] {new Signature((String) certificate.get(null))};
        // the activity WeChat names for the pay requests it takes
        weChatApp.applicationInfo = new ApplicationInfo();
        weChatApp.applicationInfo.packageName = "com.tencent.mm";
        weChatApp.applicationInfo.metaData = new Bundle();
        weChatApp.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntryActivity");
        // Installing through the shadow package manager makes the package visible to the SDK's
        // lookups through getPackageManager. The test installs it before the login button is
        // clicked.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChatApp);
    }

    /**
     * WeChat answers through its SDK channel to `<app package>.wxapi.<entry>`; the system resolves that through the
     * package manager and starts what it finds.
     */
    public static Activity answerAsWeChat(BaseResp resp, String entry) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The empty loop consumes every intent already recorded as started, so the read after send
        // returns the intent the SDK just produced.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the requests the app sent to WeChat
        }
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // For an app package p and entry "WXEntryActivity", the target class is
        // p.wxapi.WXEntryActivity.
        args.targetClassName = app.getPackageName() + ".wxapi." + entry;
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Only getPackageName is overridden, so the SDK names WeChat's package as the sender while
        // every other call reaches the application.
        Context weChat = new ContextWrapper(app) {
            @Override public String getPackageName() { return "com.tencent.mm"; }
        };
        MMessageActV2.send(weChat, args);
        // Robolectric records a started intent rather than launching it, so the helper resolves
        // the intent and builds the activity itself.
        Intent answer = shadowOf(app).getNextStartedActivity();
        ActivityInfo target = app.getPackageManager().resolveActivity(answer, 0).activityInfo;
        // targetActivity is set when the manifest entry is an activity-alias, and in that case the
        // alias's target class is the one built.
        String name = target.targetActivity != null ? target.targetActivity : target.name;
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), answer).setup().get();
        // Idling runs work the entry activity posted while handling the answer, before the caller
        // checks its state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The state of the auth request the app sent to WeChat, which WeChat hands back with its answer. */
    private static String sentAuthState() {
        String state = null;
        // Every recorded start is consumed, and the state kept is from the last intent aimed at
        // WeChat's package. The result is null if none was sent.
        for (Intent sent; (sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (sent.getComponent() != null && "com.tencent.mm".equals(sent.getComponent().getPackageName())) {
                state = new SendAuth.Req(sent.getExtras()).state;
            }
        }
        return state;
    }

    @Test
    public void weChatAuthAnswerLogsInOnWelcome() throws Exception {
        // try/finally stops the servers even when an assertion fails.
        AppStandIns standIns = AppStandIns.start();
        try {
            PicBookApiServer api = standIns.api;
            ConfigServerInfo.Companion.getInstance().setH5Url(api.baseUrl() + PicBookApiServer.MAIN_PAGE_PATH.substring(1));
            // The server will take the code "wx-code-1" as belonging to that phone number.
            api.bindWeChat("wx-code-1", "13800000011");
            installWeChat();
            Application app = RuntimeEnvironment.getApplication();
            WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            welcome.findViewById(R.id.welcome_wx_login_btn).performClick();

            String state = sentAuthState();

            // an answer with another state than the request's starts no login
            SendAuth.Resp other = new SendAuth.Resp();
            other.errCode = 0;
            other.code = "wx-code-1";
            // A state such as "abc" becomes "abc-other", which never equals the one sent.
            other.state = state + "-other";
            // The entry activity finishes even for a rejected answer.
            assertTrue(answerAsWeChat(other, "WXEntryActivity").isFinishing());
            // No "loading" fragment on the welcome screen shows that no login request began.
            assertNull(welcome.getSupportFragmentManager().findFragmentByTag("loading"));

            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = 0;
            resp.code = "wx-code-1";
            resp.state = state;
            Activity entry = answerAsWeChat(resp, "WXEntryActivity");

            Intent[] next = new Intent[1];
            // The one-element array lets the lambda keep the intent it consumed. Intents without a
            // component are skipped because each poll consumes one.
            AppStandIns.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null);
            assertEquals(MainPageWebActivity.class.getName(), next[0].getComponent().getClassName());
            // A successful login closes both the entry activity and the welcome screen.
            assertTrue(entry.isFinishing() && welcome.isFinishing());
        } finally {
            standIns.stop();
        }
    }
}
