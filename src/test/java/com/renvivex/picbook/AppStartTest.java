/*
 * Drives the app's start routes under Robolectric against local servers that AppStandIns starts
 * before each test and stops after it. Each test first sets up the session or the business config.
 * It then builds one activity (the guide, the router with a link or push tap, or welcome) or posts
 * an event. Most tests then wait in nextStarted for the screen the app opens and check its class
 * and extras. AppStandIns.start clears the session singleton, so a user exists only in tests that
 * call storedUser.
 */
package com.renvivex.picbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renvivex.mobile.h5.bridge.JsSubscriber;
import com.renvivex.picbook.base.UserSession;
import com.renvivex.picbook.base.config.ConfigBusinessInfo;
import com.renvivex.picbook.base.db.entity.UserEntity;
import com.renvivex.picbook.base.event.HttpErrorEvent;
import com.renvivex.picbook.guide.ui.GuideActivity;
import com.renvivex.picbook.push.PushConstant;
import com.renvivex.picbook.router.RouterActivity;
import com.renvivex.picbook.welcome.ui.WelcomeActivity;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The start of the app and its routes: launcher, links, push taps, re-login, the eye-care tip. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * Started in setUp and stopped in tearDown, so each test gets fresh servers with the app's
     * host settings pointing at them.
     */
    private AppStandIns standIns;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        standIns = AppStandIns.start();
    }

    @After
    public void tearDown() throws Exception {
        standIns.stop();
    }

    /**
     * Polls the main looper for up to 10 s through AppStandIns.await. Each poll takes the next
     * started intent off the queue. An intent without a component, such as the permission request,
     * is dropped and the wait goes on, so the first app screen that starts is returned.
     */
    private Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // screens of the app only (a permission request is started too)
        AppStandIns.await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && next[0].getComponent() != null);
        return next[0];
    }

    /**
     * Puts a signed-in user with uid u1 and token token-1 into the session singleton; with it, the
     * guide routes to the main page instead of welcome.
     */
    private static UserEntity storedUser(String username) {
        UserEntity user = new UserEntity();
        user.setUid("u1");
        user.setTokenId("token-1");
        user.setUsername(username);
        UserSession.Companion.getInstance().setUserInfo(user);
        return user;
    }

    @Test
    public void firstStartWithNoUserShowsWelcome() throws Exception {
        Robolectric.buildActivity(GuideActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // the welcome config was stored on the way
        assertEquals(standIns.api.baseUrl() + "magi-mobile/pic-book-app",
                com.renvivex.picbook.base.config.ConfigServerInfo.Companion.getInstance().getH5Url());
    }

    @Test
    public void aStoredUserOpensTheMainPage() throws Exception {
        storedUser("Doudou");
        Robolectric.buildActivity(GuideActivity.class).setup();
        Intent next = nextStarted();
        assertEquals(MainPageWebActivity.class.getName(), next.getComponent().getClassName());
        // not started from the login view (command 30013)
        MainPageWebActivity page = Robolectric.buildActivity(MainPageWebActivity.class, next).setup().get();
        // The bridge is registered on the system WebView under the name care, and calling
        // commonCallback directly does what the page's JavaScript call would do.
        ShadowWebView web = shadowOf((android.webkit.WebView) page.requireWebView().getView());
        ((JsSubscriber) web.getJavascriptInterface("care")).commonCallback("{\"type\":30013}");
        // Runs what the bridge queued, so the answer has been evaluated before the last script is
        // read.
        ShadowLooper.idleMainLooper();
        assertTrue(web.getLastEvaluatedJavascript().contains("\"fromLoginView\":false"));
    }

    @Test
    public void aDeepLinkStoresTheShareIdAndStartsTheApp() throws Exception {
        // The shareId query parameter of the share link is expected in the business config as soon
        // as the router is set up, before any screen is awaited.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("picbook://app/textBookUnit/share?shareId=s-42"));
        Robolectric.buildActivity(RouterActivity.class, link).setup();
        assertEquals("s-42", ConfigBusinessInfo.Companion.getInstance().getTextBookUnitShareID());
        assertEquals(GuideActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPushTapWithCommand10001OpensTheMainPageModule() throws Exception {
        // The session is marked alive before the tap, and the test expects the router to open the
        // main page rather than the guide.
        UserSession.Companion.getInstance().sessionAlive();
        Intent tap = new Intent(app, RouterActivity.class);
        tap.putExtra("from", "from_push");
        // The push extras are JSON whose own extras field is a JSON string, hence the double
        // escaping; that inner string carries the H5 URL and its params.
        tap.putExtra(PushConstant.EXTRAS, "{\"" + PushConstant.COMMAND + "\":10001,\"" + PushConstant.EXTRAS
                + "\":\"{\\\"url\\\":\\\"https://h5.example/#/book/7\\\",\\\"params\\\":{\\\"id\\\":7}}\"}");
        Robolectric.buildActivity(RouterActivity.class, tap).setup();
        Intent next = nextStarted();
        assertEquals(MainPageWebActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/book/7", next.getStringExtra("module_url"));
    }

    @Test
    public void anUnknownTokenSendsTheUserBackToWelcome() throws Exception {
        storedUser("Doudou");
        // Error 1001 posted on the default EventBus must both clear the stored user and lead back
        // to welcome.
        EventBus.getDefault().post(new HttpErrorEvent(1001, "unknown token"));
        Intent next = nextStarted();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, UserSession.Companion.getInstance().getUserInfo());
    }

    @Test
    public void theBearTipShowsAfterTwentyMinutesOfForegroundUseWithEyeCareOn() throws Exception {
        ConfigBusinessInfo.Companion.getInstance().setEyeCareStatus(true);
        UserSession.Companion.getInstance().sessionAlive();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Advances the looper clock by 1203 s, 3 s past twenty minutes, so the timed tip has run.
        ShadowLooper.idleMainLooper(20 * 60 + 3, TimeUnit.SECONDS);
        PopupWindow tip = shadowOf(app).getLatestPopupWindow();
        assertNotNull(tip);
        TextView time = tip.getContentView().findViewById(R.id.compliance_has_study_time_tv);
        assertTrue(time.getText().toString(), time.getText().toString().contains("20"));
    }
}
