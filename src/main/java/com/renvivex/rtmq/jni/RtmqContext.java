/*
 * Per-message delivery settings; topic and traceId start as empty strings, so they stay non-null
 * unless reassigned.
 */
package com.renvivex.rtmq.jni;

public class RtmqContext {

    public boolean dup;
    public int qos;
    public int type;
    public String topic  = "";
    public String traceId  = "";
    public int ttl;

}
