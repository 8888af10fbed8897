/*
 * Holds one inbound push message as a serializable value: its text body and the server's numeric
 * message id, both filled through setters by the converter.
 */
package com.renvivex.library.push.model;

import java.io.Serializable;

public class InboundMessage implements Serializable {

    private String message;
    private long serverMessageId;

    public String getMessage() {
        return message;
    }

    public void setServerMessageId(long mServerMessageId) {
        this.serverMessageId = mServerMessageId;
    }

    public void setMessage(String mMessage) {
        this.message = mMessage;
    }

    public long getServerMessageId() {
        return serverMessageId;
    }

    @Override
    public String toString() {
        // The output is labelled MessageModel and uses m-prefixed field names, so it does not
        // match the class or field names used here.
        return "MessageModel{" +
                "mMessage='" + message + '\'' +
                ", mServerMessageId=" + serverMessageId +
                '}';
    }
}
