/*
 * Status result returned by the native push calls: a numeric code, a message and a trace id, all
 * printed by toString.
 */
package com.renvivex.rtmq.jni;

public class BaseResponse {

    public int      code;
    public String   message;
    public String   traceId;

    @Override
    public String toString() {
        return "BaseResponse{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", traceId='" + traceId + '\'' +
                '}';
    }
}
