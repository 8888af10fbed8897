/*
 * Sends app messages and HTTP form or JSON posts through a remote proxy service in the launcher
 * package, and turns its replies back into OkHttp callbacks. The constructor starts the bind;
 * until onServiceConnected stores the binder, every call is silently skipped and the post methods
 * return 0. Each post wraps the caller's Callback in a CallbackWrapper whose stub the service
 * calls with either an error or a code, body and content type. The stub then builds a Response and
 * a Call locally, so callers can use ordinary OkHttp Callback code.
 */
package com.renvivex.student.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.renvivex.aidl.IProxyCallback;
import com.renvivex.aidl.IProxyService;
import com.renvivex.student.LauncherPackage;
import com.renvivex.mobile.util.StringUtil;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ProxyClient {

    /**
     * Every rebuilt response body is labeled with this type, whatever content type the service
     * reports.
     */
    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=UTF-8");

    /**
     * Used only to create Call objects handed to callbacks; this class never executes a request
     * through it.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .writeTimeout(10, TimeUnit.SECONDS)
            .build();
    /**
     * Null until the bind completes and again after the service disconnects; every method checks
     * it before calling.
     */
    private IProxyService service;

    public ProxyClient(Context context) {
        Intent service = new Intent("com.renvivex.eclass.proxyService");
        service.setPackage(LauncherPackage.getLauncherPackage());
        // The bind is asynchronous, so service is still null when the constructor returns;
        // BIND_AUTO_CREATE starts the service if it is not running.
        context.bindService(service, new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                ProxyClient.this.service = IProxyService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                ProxyClient.this.service = null;
            }
        }, Context.BIND_AUTO_CREATE);
    }

    public boolean isServiceConnected() {
        return service != null;
    }

    public void sendMessage(String action, String body) {
        sendMessageTo(null, action, body);
    }

    /**
     * Dropped without notice when not connected; a RemoteException is only printed.
     */
    public void sendMessageTo(String targetPackage, String action, String body) {
        if (service != null) {
            try {
                service.sendMessageTo(targetPackage, action, body);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the service's int result, or 0 when unbound or when the remote call throws
     * RemoteException.
     */
    public int postForm(String url, Map<String, String> map, final Callback callback) {
        if (service != null) {
            try {
                return ProxyClient.this.service.postForm(url, map, new CallbackWrapper(callback).getStub());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Same flow and fallback result as postForm, with a map of Object values.
     */
    public int postJson(String url, Map<String, Object> body, final Callback callback) {
        if (service != null) {
            try {
                return service.postJson(url, body, new CallbackWrapper(callback).getStub());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        return 0;
    }


    /**
     * Does nothing when unbound; a RemoteException is only printed.
     */
    public void cancelCall(int callId) {
        if (service != null) {
            try {
                service.cancelCall(callId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Adapts one OkHttp Callback to the IProxyCallback binder interface; each post creates its own
     * wrapper and stub, so every reply reaches the Callback passed with that post.
     */
    private class CallbackWrapper {
        private Callback callback;

        private CallbackWrapper(Callback callback) {
            this.callback = callback;
        }

        private IProxyCallback.Stub getStub() {
            return stub;
        }

        /**
         * Incoming binder calls run on a binder thread, so the caller's Callback also runs off the
         * main thread.
         */
        private IProxyCallback.Stub stub = new IProxyCallback.Stub() {
            @Override
            public void onError(String message) throws RemoteException {
                if (callback != null) {
                    // The Call is freshly created and never executed here; it exists only because
                    // onFailure requires one. The service's text becomes the IOException message.
                    callback.onFailure(client.newCall(new Request.Builder().url("https://lessons.acme.example").build()), new IOException(message));
                }
            }

            @Override
            public void onResponse(int code, String body, String contentType) throws RemoteException {
                // Keeps the Response message below from being blank.
                if (StringUtil.isBlank(contentType)) {
                    contentType = "{}";
                }
                if (callback != null) {
                    try {
                        // Builds a Response from the service's status code and body string; the
                        // content type is carried in the message field, and the request and
                        // protocol are fixed values because Response.Builder requires both.
                        Response response = new Response.Builder().code(code).message(contentType)
                                .body(ResponseBody.create(JSON_TYPE, body))
                                .request(new Request.Builder().url("https://lessons.acme.example").build())
                                .protocol(Protocol.HTTP_2).build();
                        // Callback.onResponse may throw IOException, which is printed here rather
                        // than sent back to the service.
                        callback.onResponse(client.newCall(
                                new Request.Builder().url("https://lessons.acme.example").build()), response);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
    }
}
