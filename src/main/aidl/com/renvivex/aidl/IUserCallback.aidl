// Callback RemoteServiceBase registers with the user service.
package com.renvivex.aidl;

interface IUserCallback {
    void onRemoteStarted();
    void onResult(int eventId, String message);
}
