// The pad launcher's user service, as UserServiceConnector and RemoteServiceBase call it.
package com.renvivex.aidl;

import com.renvivex.aidl.IUserCallback;
import com.renvivex.aidl.IUserLoginWorker;
import com.renvivex.aidl.IUserRequestListener;

interface IUserService {
    void login(String packageName, String authKey);
    void registerListener(String packageName, IUserRequestListener listener);
    void reportError(String packageName);
    void setKeepLogin(String packageName, boolean keepLogin);
    void clearSession(String packageName);
    void registerLoginWorker(IUserLoginWorker worker);
    void unregisterLoginWorker(IUserLoginWorker worker);
    void start();
    void stop();
    void sendRequest(String packageName, String topic);
    void logout(String packageName);
    void submitInfo(String packageName, String eventId, String category, String action, String label);
    void registerCallback(String packageName, IUserCallback callback);
}
