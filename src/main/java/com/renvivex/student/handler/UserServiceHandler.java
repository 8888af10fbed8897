/*
 * Extends UserServiceConnector and adapts its Listener callbacks to IRemoteServiceListener.
 * setListener installs an anonymous Listener that forwards each of the six callbacks it overrides
 * to one listener method, passing the arguments through unchanged. It also keeps its own copy of
 * the enabled flag, so getEnabled reports the last value given to setEnabled.
 */
package com.renvivex.student.handler;

import android.content.Context;

import com.renvivex.student.service.UserServiceConnector;

/**
 * The name the app uses for UserServiceConnector, with the listener shape the app implements.
 */
public class UserServiceHandler extends UserServiceConnector {

    /**
     * True until setEnabled is first called, whatever the connector's own state.
     */
    private boolean mEnabled = true;

    public UserServiceHandler(Context context) {
        super(context);
    }

    public boolean getEnabled() {
        return mEnabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stored before the super call, so getEnabled already returns the new value while the
        // connector handles the change.
        mEnabled = enabled;
        super.setEnabled(enabled);
    }

    public void setListener(final IRemoteServiceListener listener) {
        setListener(new Listener() {
            @Override
            public void onRemoteStarted() {
                listener.onRemoteServiceStarted();
            }

            @Override
            public void onEvent(int eventId, String message) {
                // The names differ on each side: eventId arrives as code here, and below
                // onMessage's action becomes token and its body becomes info.
                listener.onAuthResult(eventId, message);
            }

            @Override
            public void onMessage(String action, String body) {
                listener.onTokenResult(action, body);
            }

            @Override
            public void onStopped() {
                // onStopped is reported as onRemoteServiceNotExist, and onConnectTimeout below as
                // onStartRemoteServiceFail.
                listener.onRemoteServiceNotExist();
            }

            @Override
            public void onConnectTimeout() {
                listener.onStartRemoteServiceFail();
            }

            @Override
            public void onDisconnected() {
                listener.onRemoteServiceDisconnected();
            }
        });
    }

    public interface IRemoteServiceListener {

        void onRemoteServiceStarted();

        void onRemoteServiceNotExist();

        void onStartRemoteServiceFail();

        void onRemoteServiceDisconnected();

        void onAuthResult(int code, String message);

        void onTokenResult(String token, String info);
    }
}
