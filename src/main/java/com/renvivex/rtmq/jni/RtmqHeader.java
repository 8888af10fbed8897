package com.renvivex.rtmq.jni;

/**
 * The header the native client fills in on pushed messages and notifications.
 */
public class RtmqHeader {
}
