/*
 * Connects the app to the launcher's user service and keeps that link for callers. connect binds
 * with an auth key; onServiceConnected logs in, hands the service to any RemoteServiceBase bridge,
 * registers a listener stub, runs calls queued by runWhenConnected and starts a 5-second
 * heartbeat. The public operations go through runWhenConnected, so they wait until the service is
 * connected. A main-looper Handler carries the connect timeout and the heartbeat, a broadcast
 * receiver reports remote restarts, and results, messages and state changes reach one Listener.
 * release logs out, unregisters, unbinds and clears the handler and bridge.
 */
package com.renvivex.student.service;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

import com.renvivex.aidl.IUserLoginWorker;
import com.renvivex.aidl.IUserRequestListener;
import com.renvivex.aidl.IUserService;
import com.renvivex.student.LauncherPackage;

import java.util.LinkedList;
import java.util.List;

public class UserServiceConnector {

    /**
     * Delay in ms after a successful bind request; if the service has not connected within one
     * second, the listener hears onConnectTimeout.
     */
    private static final int TIMEOUT_MS = 1000;
    private static final int MSG_CONNECT_TIMEOUT = 0x321;
    private static final int MSG_HEARTBEAT = 0x322;

    /**
     * The same stub instance is registered on every connect, so repeat connections reuse it.
     */
    private CallbackStub stub = new CallbackStub();

    private Context appContext;
    /**
     * Once true, onServiceDisconnected no longer reports to the listener.
     */
    private boolean released;
    // Set once connect has called bindService; release unbinds only then.
    private boolean bound;
    private RemoteServiceBase bridge;
    /**
     * A non-null value is the connected state that isConnected, connect and runWhenConnected
     * check.
     */
    private IUserService service;

    /**
     * Doubles as the lock shared by runWhenConnected and the drain in onServiceConnected.
     */
    private List<Runnable> pendingTasks = new LinkedList<>();
    private Listener listener;
    /**
     * Kept from connect so reconnect can reuse it.
     */
    private String authKey;
    /**
     * This app's own package name from the application context; passed with login, logout, the
     * heartbeat and the session and request calls.
     */
    private String packageName;

    /**
     * Bound to the main looper, so timeout and heartbeat handling run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A timeout only informs the listener; the bind request stays in place, so
            // onServiceConnected can still arrive later.
            if (msg.what == MSG_CONNECT_TIMEOUT && listener != null) {
                listener.onConnectTimeout();
            } else if (msg.what == MSG_HEARTBEAT && service != null) {
                try {
                    // Each heartbeat calls reportError and schedules the next one 5000 ms later;
                    // if the call throws, nothing is rescheduled and the heartbeat stops until the
                    // service connects again.
                    service.reportError(packageName);
                    handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 5000);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private BroadcastReceiver restartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Fires for this action whether or not this connector is bound.
            if ("remote_service_start".equals(intent.getAction()) && listener != null) {
                listener.onRemoteStarted();
            }
        }
    };

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // Cancels the pending timeout, so a bind that completes within TIMEOUT_MS raises no
            // onConnectTimeout.
            handler.removeMessages(MSG_CONNECT_TIMEOUT);
            service = IUserService.Stub.asInterface(serviceBinder);
            try {
                // Login comes first, then bridge binding and listener registration, then the
                // queued tasks, so queued calls reach an already logged-in service. A
                // RemoteException at any step skips every later step, including the queued tasks
                // and the heartbeat.
                service.login(packageName, authKey);
                if (bridge != null) {
                    bridge.bindService(appContext, service);
                }
                service.registerListener(packageName, stub);
                synchronized (pendingTasks) {
                    // Queued tasks run here on the main thread, in the order they were queued.
                    for (Runnable task : pendingTasks) {
                        task.run();
                    }
                    handler.sendEmptyMessageDelayed(MSG_HEARTBEAT, 5000);
                    // Cleared after the loop, so no task runs twice.
                    pendingTasks.clear();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing service makes later runWhenConnected calls queue again until the next
            // connect; clearing the handler stops the heartbeat and any pending timeout.
            service = null;
            handler.removeCallbacksAndMessages(null);
            if (!released && listener != null) {
                listener.onDisconnected();
            }
        }
    };

    /**
     * Registers the receiver but does not bind; connect must be called before any queued work can
     * run.
     */
    public UserServiceConnector(Context context) {
        appContext = context.getApplicationContext();
        // Undone in release; a second release makes unregisterReceiver throw
        // IllegalArgumentException.
        // Another app sends this broadcast, so the receiver is exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(restartReceiver, new IntentFilter("remote_service_start"), Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(restartReceiver, new IntentFilter("remote_service_start"));
        }
        packageName = appContext.getPackageName();
    }

    /**
     * True only when exactly one service in the current launcher package handles the user-service
     * action; none or several both give false. The fallback service that connect may use is not
     * checked.
     */
    public boolean isServiceInstalled(Context context) {
        Intent userService = new Intent();
        userService.setAction("com.renvivex.eclass.userservice");
        userService.setPackage(LauncherPackage.getLauncherPackage());
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(userService, 0);
        if (resolveInfos != null && resolveInfos.size() == 1) {
            return true;
        }
        return false;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBridge(RemoteServiceBase callback) {
        // A null bridge is ignored, leaving any earlier bridge in place.
        if (callback == null) return;
        bridge = callback;
        // The name has to be set before bindService registers the bridge's callback. If not yet
        // connected, onServiceConnected binds the bridge later.
        bridge.setPackageName(packageName);
        if (service != null) {
            bridge.bindService(appContext, service);
        }
    }

    public void connect(String key) {
        // When already connected, the call returns at once and the stored key stays unchanged.
        if (service != null) {
            return;
        }
        this.authKey = key;
        Intent userService = new Intent();
        userService.setAction("com.renvivex.eclass.userservice");
        userService.setPackage(LauncherPackage.getLauncherPackage());
        // Without elauncher at versionCode 10 or newer, the bind falls back to the
        // com.renvivex.students service.
        if (!isLauncherSupported(appContext)) {
            userService.setAction("com.renvivex.student.aidlservice");
            userService.setPackage("com.renvivex.students");
        }
        // The key is sent both as an intent extra here and to login once connected.
        userService.putExtra("auth_key", key);
        // No service to bind to: the listener hears it stopped; otherwise a bind not done in time
        // times out.
        bound = true;
        if (!appContext.bindService(userService, connection, Context.BIND_AUTO_CREATE)) {
            if (listener != null) {
                listener.onStopped();
            }
        } else {
            handler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, TIMEOUT_MS);
        }
    }

    /**
     * Queued until connected like the other operations; it catches any Exception, not only
     * RemoteException.
     */
    public void setEnabled(final boolean state) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    service.setKeepLogin(packageName, state);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void unregister() {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    service.clearSession(packageName);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void registerLoginWorker(final IUserLoginWorker worker) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    service.registerLoginWorker(worker);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void unregisterLoginWorker(final IUserLoginWorker worker) {
        runWhenConnected(() -> doUnregisterLoginWorker(worker));
    }

    private void doUnregisterLoginWorker(IUserLoginWorker worker) {
        try {
            service.unregisterLoginWorker(worker);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void start() {
        runWhenConnected(() -> doStart());
    }

    private void doStart() {
        try {
            service.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * False while a bind is still pending, even after connect has returned.
     */
    public boolean isConnected() {
        return service != null;
    }

    /**
     * Reuses the key from the last connect that got past its early return; before any such
     * connect, it passes null.
     */
    public void reconnect() {
        connect(authKey);
    }

    /**
     * Sends a request with a null topic, where subscribeTo sends a given topic.
     */
    public void unsubscribe() {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    service.sendRequest(packageName, null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void subscribeTo(final String topic) {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    service.sendRequest(packageName, topic);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls the service's stop rather than sending a topic request.
     */
    public void unsubscribeAll() {
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                try {
                    service.stop();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Synchronized with onServiceConnected's run of the queue. Queued tasks later run on the main
     * thread inside onServiceConnected, while direct tasks run on the caller's thread.
     */
    public void runWhenConnected(Runnable task) {
        // Example: two calls made before connecting are queued and run in that order when
        // onServiceConnected drains the list; a call made after connecting runs at once.
        synchronized (pendingTasks) {
            if (service == null) {
                pendingTasks.add(task);
            } else {
                task.run();
            }
        }
    }


    public void release() {
        // Set first so that no onDisconnected reaches the listener during teardown.
        released = true;
        if (service != null) {
            try {
                // Logout is sent before unbinding, while the binder can still be used.
                service.logout(packageName);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        appContext.unregisterReceiver(restartReceiver);
        if (bound) {
            appContext.unbindService(connection);
        }
        // Unbinding calls no onServiceDisconnected, so the heartbeat and the service end here.
        handler.removeCallbacksAndMessages(null);
        service = null;
        if (bridge != null) {
            // The bridge drops its service reference, so its sendEvent calls become no-ops.
            bridge.release();
        }
    }

    /**
     * Connector events: onStopped when bindService fails, onConnectTimeout when the bind does not
     * connect within TIMEOUT_MS, onDisconnected on a disconnect before release, onRemoteStarted
     * from the restart broadcast, and onEvent or onMessage from the registered stub.
     */
    public interface Listener {

        void onRemoteStarted();

        void onEvent(int eventId, String message);

        void onMessage(String action, String body);

        void onStopped();

        void onConnectTimeout();

        void onDisconnected();
    }

    /**
     * Registered with the service in onServiceConnected; its calls arrive on binder threads and go
     * straight to the listener, if one is set.
     */
    private class CallbackStub extends IUserRequestListener.Stub {

        @Override
        public void onResult(int eventId, String message) throws RemoteException {
            if (listener != null) {
                listener.onEvent(eventId, message);
            }
        }

        @Override
        public void onMessage(String action, String body) throws RemoteException {
            if (listener != null) {
                listener.onMessage(action, body);
            }
        }
    }

    /**
     * Always checks com.renvivex.elauncher, whatever LauncherPackage currently holds.
     */
    private boolean isLauncherSupported(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // Example: a versionCode of 9 gives false and 10 gives true; if the package is not
        // installed, the result is false.
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (info.packageName.equals("com.renvivex.elauncher")) {
                return info.versionCode >= 10;
            }
        }
        return false;
    }



}
