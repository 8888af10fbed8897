package com.huawei.android.hms.agent.push.handler;

/**
 * Stand-in for HMSAgent's GetTokenHandler (com.huawei.android.hms.agent, Huawei's agent code, not
 * served by Maven Central): the result code of a token request. The token itself comes to the
 * app's PushReceiver.onToken.
 */
public interface GetTokenHandler {
    void onResult(int resultCode);
}
