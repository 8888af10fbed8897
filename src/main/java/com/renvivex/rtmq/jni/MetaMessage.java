/*
 * Pair of message id and sequence id attached to pushed messages and notifications.
 */
package com.renvivex.rtmq.jni;

public class MetaMessage {

    public long          msgId;
    public long          seqId;

    @Override
    public String toString() {
        return "MetaMessage{" +
                "msgId=" + msgId +
                ", seqId=" + seqId +
                '}';
    }
}
