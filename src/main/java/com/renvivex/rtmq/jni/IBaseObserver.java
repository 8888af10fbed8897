/*
 * Receives log, connect and disconnect callbacks once passed to RtmqPush.setBaseObserver.
 */
package com.renvivex.rtmq.jni;

public interface IBaseObserver {

    void onLogCallback(String level, int line, String tag, int error, String message);

    void onDisconnectCallback(int status, String message);

    void onConnectCallback(String status, String message);

}
