package com.renvivex.library.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;

import com.renvivex.library.push.core.PushBroadcaster;
import com.renvivex.library.push.core.PushService;
import com.renvivex.picbook.base.db.entity.UserEntity;
import com.renvivex.picbook.base.UserSession;
import com.renvivex.picbook.push.PushConstant;
import com.renvivex.picbook.router.RouterActivity;
import com.renvivex.stubs.server.RtmqPushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/** The push SDK as the app joins it (PicBookApplication, UserSession, PushReceiver), against the loopback push server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {

    private static final String CONNECTION_CHANGED = "com.renvivex.library.push.intent.CONNECTION_CHANGED";

    private final Application app = RuntimeEnvironment.getApplication();
    private RtmqPushServer server;
    private ServiceController<PushService> service;

    @Before
    public void startServer() throws Exception {
        server = new RtmqPushServer("YOUR_PUSH_APP_ID").start();
        PushSettings.hostGateway = server.gatewayUrl();
        // the session is a process-wide singleton: each test starts with no user
        UserSession.Companion.getInstance().clear();
        // so are the SDK's in-flight flags, which an earlier test's app may have left set (its gateway request
        // retrying for minutes): this test's app starts with none in flight
        for (String[] flag : new String[][]{{"PushInitializer", "hostRequesting"}, {"VendorPushInitializer", "initializing"}}) {
            sdkFlag(flag[0], flag[1]).setBoolean(null, false);
        }
        // the app's start may have registered while they were set: register again, as it does
        PushManager.register();
    }

    @After
    public void stopServer() throws Exception {
        // a gateway request still in flight would retry against the stopped server for minutes, holding up the
        // SDK's one background thread that the next test's start waits on
        Field hostRequesting = sdkFlag("PushInitializer", "hostRequesting");
        await(() -> !hostRequesting.getBoolean(null));
        server.stop();
        await(() -> last(CONNECTION_CHANGED) == null || !last(CONNECTION_CHANGED).getBooleanExtra("extra_is_connected", false));
        if (service != null) {
            service.destroy();
        }
    }

    private static Field sdkFlag(String owner, String name) throws Exception {
        Field field = Class.forName("com.renvivex.library.push.core." + owner).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Runs the main looper until the value is there (not null, not false). */
    private static <T> T await(Callable<T> value) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
            Thread.sleep(20);
        }
        fail("timed out");
        return null;
    }

    /** The last broadcast the SDK sent with this action, or null. */
    private Intent last(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    private Intent broadcast(String action) throws Exception {
        return await(() -> last(action));
    }

    /** The next start of PushService that the SDK asked for. */
    private Intent nextPushStart() throws Exception {
        return await(() -> {
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                if (PushService.class.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
            return null;
        });
    }

    /** The app's start (PicBookApplication.initPush: init + register) asks for PushService; the system's part, running it, is played here. */
    private void connect() throws Exception {
        service = Robolectric.buildService(PushService.class, nextPushStart()).create().startCommand(0, 1);
        service.withIntent(nextPushStart()).startCommand(0, 2);
    }

    @Test
    public void theAppsStartConnectsAndPushReceiverRebindsTheStoredUser() throws Exception {
        UserEntity user = new UserEntity();
        user.setUid("u42");
        UserSession.Companion.getInstance().setUserInfo(user);
        connect();
        assertTrue(broadcast(CONNECTION_CHANGED).getBooleanExtra("extra_is_connected", false));
        assertEquals(Set.of("1.1.0"), await(() -> server.tagsOf("u42").isEmpty() ? null : server.tagsOf("u42")));
    }

    @Test
    public void aLoginsAliasAndTagsReachTheServerAndLogoutUnbindsThem() throws Exception {
        connect();
        broadcast(CONNECTION_CHANGED);
        UserSession.Companion.getInstance().setPushInfo("u42");
        assertEquals(Set.of("1.1.0"), await(() -> server.tagsOf("u42").isEmpty() ? null : server.tagsOf("u42")));

        UserSession.Companion.getInstance().stop();
        await(() -> server.tagsOf("u42").isEmpty());
        assertEquals(-1, server.pushMessage("u42", "after logout"));
    }

    @Test
    public void aPushedNotificationShowsAndItsTapIsSentToTheAppAndAcked() throws Exception {
        connect();
        broadcast(CONNECTION_CHANGED);
        PushManager.bindAlias("u42");
        await(() -> server.cidOf("u42"));
        long msgId = server.pushNotification("u42", "New book", "A new picture book is here", "{\"command\":10001}");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = await(() -> shadowOf(manager).getNotification((int) msgId));
        assertEquals("New book", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new picture book is here", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(msgId, broadcast("com.renvivex.library.push.intent.NOTIFICATION_RECEIVED").getLongExtra("extra_message_id", -1));

        shown.contentIntent.send();
        Intent router = await(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(RouterActivity.class.getName(), router.getComponent().getClassName());
        assertEquals("from_push", router.getStringExtra("from"));
        assertEquals("{\"command\":10001}", router.getStringExtra(PushConstant.EXTRAS));
        assertEquals(List.of(msgId), await(() -> server.opened().isEmpty() ? null : server.opened()));
    }

    @Test
    public void aTapWhileDisconnectedIsAckedOnTheNextConnection() throws Exception {
        connect();
        broadcast(CONNECTION_CHANGED);
        PushManager.bindAlias("u42");
        await(() -> server.cidOf("u42"));
        long msgId = server.pushNotification("u42", "New book", "A new picture book is here", "{}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = await(() -> shadowOf(manager).getNotification((int) msgId));

        server.disconnectAll();
        await(() -> !PushBroadcaster.isRunning());
        shown.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.opened().isEmpty());

        PushManager.register();
        service.withIntent(nextPushStart()).startCommand(0, 3);
        assertEquals(List.of(msgId), await(() -> server.opened().isEmpty() ? null : server.opened()));
    }

    @Test
    public void aPassThroughMessageIsBroadcastAsMessageReceived() throws Exception {
        connect();
        broadcast(CONNECTION_CHANGED);
        PushManager.bindAlias("u42");
        await(() -> server.cidOf("u42"));
        long msgId = server.pushMessage("u42", "{\"hello\":1}");
        Intent received = broadcast("com.renvivex.library.push.intent.MESSAGE_RECEIVED");
        assertEquals("{\"hello\":1}", received.getStringExtra("extra_message"));
        assertEquals(msgId, received.getLongExtra("extra_message_id", -1));
        assertNotNull(received.getPackage());
        assertFalse(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size() > 0);
    }

    /** Below Android 13 the service's receivers are kept to the app by its signature permission; the app's own calls and taps still reach them. */
    @Test
    public void belowAndroid13TheSdksReceiversTakeTheAppsOwnBroadcastsOnly() throws Exception {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        try {
            connect();
            broadcast(CONNECTION_CHANGED);
            int sdkReceivers = 0;
            for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
                if (registered.broadcastReceiver.getClass().getName().startsWith("com.renvivex.library.push.")
                        && (registered.intentFilter.hasAction("com.renvivex.library.push.inner.intent.SET_ALIAS")
                        || registered.intentFilter.hasAction("com.renvivex.library.push.intent.NOTIFICATION_OPENED"))) {
                    PermissionInfo permission = app.getPackageManager().getPermissionInfo(registered.broadcastPermission, 0);
                    assertEquals(app.getPackageName(), permission.packageName);
                    assertEquals(PermissionInfo.PROTECTION_SIGNATURE, permission.getProtection());
                    sdkReceivers++;
                }
            }
            assertEquals(2, sdkReceivers);

            PushManager.bindAlias("u42");
            await(() -> server.cidOf("u42"));
            long msgId = server.pushNotification("u42", "New book", "A new picture book is here", "{}");
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            await(() -> shadowOf(manager).getNotification((int) msgId)).contentIntent.send();
            assertEquals(List.of(msgId), await(() -> server.opened().isEmpty() ? null : server.opened()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        }
    }

    /** A start deferred while the screen is off runs when it turns on, and its wait for the screen ends with it. */
    @Test
    public void aStartDeferredWhileTheScreenIsOffRunsWhenItTurnsOnAndStopsWaiting() throws Exception {
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);
        PushManager.init(app);
        assertEquals(1, screenOnReceivers());

        shadowOf(power).setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(nextPushStart().getBooleanExtra("extra_init_env", false));
        assertEquals(0, screenOnReceivers());

        // the next deferred start waits on one receiver again
        shadowOf(power).setIsInteractive(false);
        PushManager.init(app);
        assertEquals(1, screenOnReceivers());
        shadowOf(power).setIsInteractive(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, screenOnReceivers());
    }

    private long screenOnReceivers() {
        return shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction(Intent.ACTION_SCREEN_ON)).count();
    }
}
