package com.renvivex.student.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import com.renvivex.aidl.IUserCallback;
import com.renvivex.aidl.IUserLoginWorker;
import com.renvivex.aidl.IUserRequestListener;
import com.renvivex.aidl.IUserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The pad's remote user service, reached through UserServiceHandler as the app uses it. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceHandlerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<>();

    private final UserServiceHandler.IRemoteServiceListener listener = new UserServiceHandler.IRemoteServiceListener() {
        public void onRemoteServiceStarted() { heard.add("started"); }
        public void onRemoteServiceNotExist() { heard.add("not exist"); }
        public void onStartRemoteServiceFail() { heard.add("start fail"); }
        public void onRemoteServiceDisconnected() { heard.add("disconnected"); }
        public void onAuthResult(int code, String message) { heard.add("auth " + code); }
        public void onTokenResult(String token, String info) { heard.add("token " + token); }
    };

    /** The pad launcher's user service: answers a login with the pad's token, as the launcher does. */
    static class PadUserService extends IUserService.Stub {
        String loggedIn;
        public void login(String packageName, String authKey) { loggedIn = packageName + "/" + authKey; }
        public void registerListener(String packageName, IUserRequestListener l) throws android.os.RemoteException {
            l.onResult(0, "authorized");
            l.onMessage("pad-token-1", "{}");
        }
        public void reportError(String packageName) { }
        public void setKeepLogin(String packageName, boolean keepLogin) { }
        public void clearSession(String packageName) { }
        public void registerLoginWorker(IUserLoginWorker worker) { }
        public void unregisterLoginWorker(IUserLoginWorker worker) { }
        public void start() { }
        public void stop() { }
        public void sendRequest(String packageName, String topic) { }
        public void logout(String packageName) { }
        public void submitInfo(String p, String e, String c, String a, String l) { }
        public void registerCallback(String packageName, IUserCallback callback) { }
    }

    @Test
    public void withNoPadServiceInstalledTheListenerHearsItDoesNotExist() {
        shadowOf(app).declareActionUnbindable("com.renvivex.student.aidlservice");
        UserServiceHandler handler = new UserServiceHandler(app);
        assertFalse(handler.isServiceInstalled(app));
        handler.setListener(listener);
        handler.connect(app.getPackageName());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("not exist"), heard);
    }

    @Test
    public void aBoundPadServiceLogsTheAppInAndHandsOverItsToken() {
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.renvivex.elauncher";
        launcher.versionCode = 10;
        shadowOf(app.getPackageManager()).installPackage(launcher);
        Intent intent = new Intent("com.renvivex.eclass.userservice").setPackage("com.renvivex.elauncher");
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = "com.renvivex.elauncher";
        resolved.serviceInfo.name = "UserService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolved);
        PadUserService pad = new PadUserService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.renvivex.elauncher", "UserService"), pad);

        UserServiceHandler handler = new UserServiceHandler(app);
        assertTrue(handler.isServiceInstalled(app));
        handler.setListener(listener);
        handler.connect(app.getPackageName());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getPackageName() + "/" + app.getPackageName(), pad.loggedIn);
        assertEquals(List.of("auth 0", "token pad-token-1"), heard);
    }
}
