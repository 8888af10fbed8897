package com.renvivex.picbook.base.net;

import android.app.Application;

import com.renvivex.library.push.PushManager;
import com.renvivex.mobile.net.NetManagerConfig;
import com.renvivex.mobile.net.OkHttpNetManager;
import com.renvivex.picbook.base.BaseModuleConfig;
import com.renvivex.picbook.base.config.ConfigServerInfo;
import com.renvivex.picbook.base.net.interceptor.AppInfoInterceptor;
import com.renvivex.picbook.base.net.interceptor.LoggingInterceptor;
import com.renvivex.picbook.base.net.interceptor.UserAgentInterceptor;
import com.renvivex.stubs.server.PicBookApiServer;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import okhttp3.Interceptor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Starts the PicBook API stand-in and points the app's settings and HTTP client at it, as the start does. */
public final class ApiStandIn {

    public static PicBookApiServer start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseModuleConfig.getInstance().init(app, false, false, "pro", "com.renvivex.picbook.pro", "1.1.0", "YOUR_WX_APP_ID");
        PushManager.init(app);
        PicBookApiServer api = PicBookApiServer.start();
        ConfigServerInfo.Companion.getInstance().setServerIP(api.hostAndPort());
        java.util.List<Interceptor> interceptors = Arrays.asList(new AppInfoInterceptor(app), new LoggingInterceptor(), new UserAgentInterceptor());
        // as PicBookApplication.initHttp, less the APM listener (its tests start their own collector)
        OkHttpNetManager.init(app, new NetManagerConfig(interceptors, false, false, NetworkConstant.INSTANCE.getEnvUrl(),
                "https://passport.example/api/", "https://picbook-test.example/picbook/", null, null));
        return api;
    }

    /** Runs the main looper until done (the callbacks arrive there) or 10 s pass. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer within 10 s");
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
