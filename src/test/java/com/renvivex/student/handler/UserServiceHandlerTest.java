/*
 * Tests UserServiceHandler with RenvivexPadRemoteServiceListener against a pad launcher user
 * service bound over AIDL. PadUserService records the login, keeps the registered listener and
 * counts reportError calls, which the release test reads as heartbeats. installPad registers the
 * launcher package and makes a bind for its user service action deliver that stub. Shadow settings
 * make unbinding behave as on a device: no disconnect callback, and an exception when nothing was
 * bound. The tests cover a missing service, login with token handover, the end of the heartbeat
 * after release, and release without a connection.
 */
package com.renvivex.student.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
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
import com.renvivex.picbook.base.UserSession;
import com.renvivex.picbook.base.db.entity.UserEntity;
import com.renvivex.picbook.login.pad.RenvivexPadRemoteServiceListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;


/** The pad's remote user service, reached through UserServiceHandler and the app's listener. */
@RunWith(RobolectricTestRunner.class)
public class UserServiceHandlerTest {

    /**
     * One application instance serves every test, both as context and as the object whose shadow
     * controls binding.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The pad launcher's user service: answers a login with the pad's token, as the launcher does. */
    static class PadUserService extends IUserService.Stub {
        String loggedIn;
        IUserRequestListener listener;
        /**
         * Each reportError call adds one.
         */
        int heartbeats;
        public void login(String packageName, String authKey) { loggedIn = packageName + "/" + authKey; }
        /**
         * Registering is enough to deliver a token: the stub answers at once with result 0, then
         * sends "pad-token-1".
         */
        public void registerListener(String packageName, IUserRequestListener l) throws android.os.RemoteException {
            listener = l;
            l.onResult(0, "authorized");
            l.onMessage("pad-token-1", "{}");
        }
        public void reportError(String packageName) { heartbeats++; }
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
    public void withNoPadServiceInstalledTheAppSaysSo() {
        // PicBookApplication.startRenvivexPadService ran at the start
        assertFalse(UserSession.Companion.getInstance().getMIsInRenvivexPad());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "Not in renvivex Pad.".equals(log.msg)));
        // connecting anyway: the app's listener hears the service does not exist
        shadowOf(app).declareActionUnbindable("com.renvivex.student.aidlservice");
        UserServiceHandler handler = new UserServiceHandler(app);
        handler.setListener(new RenvivexPadRemoteServiceListener(handler));
        handler.connect(app.getPackageName());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> "登录服务不存在".equals(log.msg)));
    }

    /** Installs the pad launcher with its user service, which a bind reaches. */
    private PadUserService installPad() {
        PackageInfo launcher = new PackageInfo();
        launcher.packageName = "com.renvivex.elauncher";
        launcher.versionCode = 10;
        shadowOf(app.getPackageManager()).installPackage(launcher);
        // The handler binds with this action and package. The resolve info lets the lookup find
        // the service, and the bind mapping below makes the binding deliver the PadUserService
        // instance.
        Intent intent = new Intent("com.renvivex.eclass.userservice").setPackage("com.renvivex.elauncher");
        ResolveInfo resolved = new ResolveInfo();
        resolved.serviceInfo = new ServiceInfo();
        resolved.serviceInfo.packageName = "com.renvivex.elauncher";
        resolved.serviceInfo.name = "UserService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, resolved);
        PadUserService pad = new PadUserService();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.renvivex.elauncher", "UserService"), pad);
        return pad;
    }

    @Test
    public void aBoundPadServiceLogsTheAppInAndHandsOverItsToken() throws Exception {
        PadUserService pad = installPad();
        UserServiceHandler handler = new UserServiceHandler(app);
        assertTrue(handler.isServiceInstalled(app));
        // as PicBookApplication.startRenvivexPadService does when the pad service is installed
        handler.setListener(new RenvivexPadRemoteServiceListener(handler));
        handler.connect(app.getPackageName());
        // Idling delivers onServiceConnected, after which the handler calls login and
        // registerListener on the stub.
        shadowOf(Looper.getMainLooper()).idle();

        // login receives the app's package name as both arguments, so the recorded value is
        // "pkg/pkg".
        assertEquals(app.getPackageName() + "/" + app.getPackageName(), pad.loggedIn);
        assertEquals("pad-token-1", UserSession.Companion.getInstance().getRenvivexPadToken());

        // the pupil logs in with that token; a reconnect sends the same token again: the pupil stays
        UserEntity pupil = new UserEntity();
        pupil.setUid("pupil-1");
        pupil.setTokenId("api-token-1");
        UserSession.Companion.getInstance().setUserInfo(pupil);
        // The same pad token arriving again leaves the logged-in user in place.
        pad.listener.onMessage("pad-token-1", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pupil-1", UserSession.Companion.getInstance().getUserInfo().getUid());
        // another pupil's token ends that session
        pad.listener.onMessage("pad-token-2", "{}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(UserSession.Companion.getInstance().getUserInfo());
    }

    @Test
    public void releasingAConnectedHandlerEndsItsHeartbeat() {
        PadUserService pad = installPad();
        // as on a device: unbinding calls no onServiceDisconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        UserServiceHandler handler = new UserServiceHandler(app);
        handler.setListener(new RenvivexPadRemoteServiceListener(handler));
        handler.connect(app.getPackageName());
        // After 5 seconds exactly one heartbeat has reached the service.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, pad.heartbeats);

        handler.release();
        // Fifteen more seconds pass with the count still at 1, so the heartbeat timer stopped on
        // release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(1, pad.heartbeats);
        // The handler reports itself disconnected even though no onServiceDisconnected came.
        assertFalse(handler.isConnected());
    }

    @Test
    public void releasingAHandlerThatNeverConnectedUnbindsNothing() {
        UserServiceHandler handler = new UserServiceHandler(app);
        // as on a device: unbinding a connection that was never bound throws
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // The test passes only if release throws nothing, so a handler that never bound must not
        // call unbindService.
        handler.release();
    }
}
