// The launcher's proxy service that sends messages and does HTTP for ProxyClient.
package com.renvivex.aidl;

import com.renvivex.aidl.IProxyCallback;

interface IProxyService {
    void sendMessageTo(String targetPackage, String action, String body);
    int postForm(String url, in Map form, IProxyCallback callback);
    int postJson(String url, in Map body, IProxyCallback callback);
    void cancelCall(int callId);
}
