/*
 * A pushed message: its text plus an RtmqHeader and a MetaMessage. toString calls toString on both
 * of those, so they must be non-null before printing.
 */
package com.renvivex.rtmq.jni;

public class PushMessage {

    public String message;
    public RtmqHeader header;
    public MetaMessage metaMessage;

    @Override
    public String toString() {
        return "PushMessage{" +
                "message='" + message + '\'' +
                ", header=" + header.toString()  +
                ", metaMessage=" + metaMessage.toString()  +
                '}';
    }
}
