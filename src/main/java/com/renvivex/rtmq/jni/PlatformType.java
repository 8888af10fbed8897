package com.renvivex.rtmq.jni;

/**
 * Constant order fixes each ordinal, from ALL at 0 to SEEWOOS at 5.
 */
public enum PlatformType {

    ALL,                                 /**所有平台（包括Windows, Mac, linux, 移动端） **/
    PC,                                 /**电脑平台（包括Windows, Mac, linux）**/
    ANDROID,                           /**安卓平台**/
    IOS,                               /**苹果平台**/
    WEB,                               /**www平台**/
    SEEWOOS
}
