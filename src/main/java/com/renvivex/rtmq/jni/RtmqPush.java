/*
 * Java side of a native push SDK: every method is declared native and is implemented in the
 * RtmqSDK library that the static block loads. Results come back as BaseResponse or its alias and
 * tag subclasses, each carrying code, message and traceId. Pushed content and connection events
 * reach the IPushObserver and IBaseObserver set through the two setter methods.
 */
package com.renvivex.rtmq.jni;

public class RtmqPush {

    public native boolean init(String appId, String appKey, String appSecret,
                               String version, String channel, int platform, String userId);
    public native boolean isConnected();

    public native void   setPushObserver(IPushObserver pushObserver);

    public native void   setBaseObserver(IBaseObserver baseObserver);

    public native void   stopPush();

    public native boolean isPushStopped();

    public native void   resumePush();

    public native void   exit();

    public native void   pullMessage(long msgId, int count);

    public native void   pullNotification(long msgId, int count);

    public native BaseResponse   setAlias(String alias);

    public native BaseResponse   deleteAlias();

    public native AliasResponse  getAlias();

    public native BaseResponse   setTags(String[] tags);

    public native BaseResponse   addTags(String[] tags);

    public native BaseResponse   cleanTags();

    public native TagResponse    getTags();

    public native BaseResponse   deleteTags(String[] tags);

    public native BaseResponse   setMobileNumber(String mobileNumber);

    public native BaseResponse   openMessage(long seqId);

    public native BaseResponse   sendData(String data, RtmqContext rtmqContext);

    public native int            setHeartbeat(int time);

    public native int            getHeartbeat();

    static {
        // Runs once when the class is initialized; if the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and no native method can be used.
        System.loadLibrary("RtmqSDK");
    }

}
