// The result of one ProxyClient call.
package com.renvivex.aidl;

interface IProxyCallback {
    void onError(String message);
    void onResponse(int code, String body, String contentType);
}
