package com.renvivex.picbook;

import com.evrebex.myou.MengYouConfig;
import com.renvivex.core.FridaySettings;
import com.renvivex.library.push.PushSettings;
import com.renvivex.mobile.apm.network.ReportClient;
import com.renvivex.picbook.base.PicbookJSSubscriber;
import com.renvivex.picbook.base.UserSession;
import com.renvivex.picbook.base.config.ConfigServerInfo;
import com.renvivex.stubs.server.ApmCollector;
import com.renvivex.stubs.server.FridayCollector;
import com.renvivex.stubs.server.MengYouUpdateServer;
import com.renvivex.stubs.server.PicBookApiServer;
import com.renvivex.stubs.server.RtmqPushServer;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the loopback stand-ins of the servers the app talks to and points the app's host settings at them, as the
 * start and the app's tests do. The application built its HTTP client in onCreate, before the server setting
 * pointed here, so the client is built again the application's own way (initHttp).
 */
public final class AppStandIns {
    public final PicBookApiServer api;
    public final FridayCollector friday;
    public final ApmCollector apm;
    public final MengYouUpdateServer update;
    public final RtmqPushServer push;

    private AppStandIns() throws Exception {
        api = PicBookApiServer.start();
        ConfigServerInfo.Companion.getInstance().setServerIP(api.hostAndPort());
        friday = new FridayCollector();
        FridaySettings.setReportUrl(friday.url());
        apm = new ApmCollector();
        ReportClient.setCollectorUrl(apm.url());
        update = new MengYouUpdateServer().start();
        MengYouConfig.setHostName(update.getHost());
        push = new RtmqPushServer("YOUR_PUSH_APP_ID").start();
        PushSettings.hostGateway = push.gatewayUrl();
        Method initHttp = PicBookApplication.class.getDeclaredMethod("initHttp");
        initHttp.setAccessible(true);
        initHttp.invoke(PicBookApplication.Companion.getInstance());
        // the session is a process-wide singleton: each run starts with no user, a session never active and no login view
        UserSession.Companion.getInstance().clear();
        UserSession.Companion.getInstance().onMainPageClosed();
        PicbookJSSubscriber.Companion.setComeFromWelcomePage(false);
    }

    public static AppStandIns start() throws Exception {
        return new AppStandIns();
    }

    public void stop() throws Exception {
        api.close();
        friday.stop();
        apm.stop();
        update.stop();
        push.stop();
    }

    /** Runs the main looper, its clock 100 ms on each turn, until done (the answers arrive there) or 10 s pass. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not done within 10 s");
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }
}
