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
import android.os.Looper;

import com.renvivex.library.push.core.PushBroadcaster;
import com.renvivex.library.push.core.PushService;
import com.renvivex.picbook.base.BaseModuleConfig;
import com.renvivex.picbook.base.UserSession;
import com.renvivex.stubs.server.RtmqPushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/** The push SDK as the app joins it (PushManager), against the loopback push server stand-in. */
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
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
        await(() -> !last(CONNECTION_CHANGED).getBooleanExtra("extra_is_connected", false));
        if (service != null) {
            service.destroy();
        }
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

    /** The app's init + register; the system's part, running PushService for what the SDK started, is played here. */
    private void connect() throws Exception {
        // PicBookApplication.onCreate registered already, before the gateway setting pointed at the stand-in
        while (shadowOf(app).getNextStartedService() != null) { }
        PushManager.init(app);
        PushManager.register();
        service = Robolectric.buildService(PushService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        service.withIntent(await(() -> shadowOf(app).getNextStartedService())).startCommand(0, 2);
    }

    @Test
    public void initAndRegisterConnectThroughTheGatewayAndBroadcastConnectionChanged() throws Exception {
        connect();
        Intent changed = broadcast(CONNECTION_CHANGED);
        assertTrue(changed.getBooleanExtra("extra_is_connected", false));
        assertEquals(app.getPackageName(), changed.getPackage());
        assertTrue(await(PushBroadcaster::isRunning));
    }

    @Test
    public void theSessionsAliasAndTagsReachTheServerAndLogoutUnbindsThem() throws Exception {
        BaseModuleConfig.getInstance().init(app, false, false, "pro", "com.renvivex.picbook.pro", "1.1.0", "YOUR_WX_APP_ID");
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
        Intent opened = broadcast("com.renvivex.library.push.intent.NOTIFICATION_OPENED");
        assertEquals(app.getPackageName(), opened.getPackage());
        assertEquals("{\"command\":10001}", opened.getStringExtra("extra_extra"));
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
        service.withIntent(await(() -> shadowOf(app).getNextStartedService())).startCommand(0, 3);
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
}
