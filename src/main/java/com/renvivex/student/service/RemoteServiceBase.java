/*
 * Base for an app-side bridge to the user service. Once bindService hands it the service, it
 * registers a RemoteCallback under its package name; that callback turns the remote start notice
 * into onServiceReady and forwards results to the ResultCallback proxy. sendEvent submits event
 * data only while a service is held, so it does nothing before binding or after release.
 */
package com.renvivex.student.service;

import android.content.Context;
import android.os.RemoteException;

import androidx.annotation.NonNull;

import com.renvivex.aidl.IUserCallback;
import com.renvivex.aidl.IUserService;

public abstract class RemoteServiceBase {

    private String packageName;
    private IUserService service;

    public abstract void onServiceReady();

    /**
     * Must be set before bindService, because registration and sendEvent both send this name;
     * UserServiceConnector.setBridge sets it first.
     */
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void sendEvent(@NonNull String eventId, @NonNull String category, String action, String label) {
        if (service != null) {
            try {
                service.submitInfo(packageName, eventId, category, action, label);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public interface ResultCallback {
        void onResult(int eventId, String message);
    }

    private ResultCallback proxy;

    public void setProxy(ResultCallback callback) {
        this.proxy = callback;
    }

    private class RemoteCallback extends IUserCallback.Stub {

        @Override
        public void onRemoteStarted() throws RemoteException {
            onServiceReady();
        }

        @Override
        public void onResult(int eventId, String message) throws RemoteException {
            if (proxy != null) {
                proxy.onResult(eventId, message);
            }
        }
    }

    /**
     * The service is kept even when registerCallback throws, so sendEvent still works in that
     * case.
     */
    void bindService(Context context, IUserService service) {
        this.service = service;
        try {
            this.service.registerCallback(packageName, new RemoteCallback());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        this.service = null;
    }
}
