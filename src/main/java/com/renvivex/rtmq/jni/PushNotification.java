/*
 * Notification payload delivered through IPushObserver: the shared header and message ids, numeric
 * style, priority, builder and alert settings, and string content such as title, alert, extras and
 * picture path. toString calls header.toString() and metaMessage.toString() directly, so both must
 * be set before printing, while the string fields may be null and print as "null".
 */
package com.renvivex.rtmq.jni;

public class PushNotification {

    public RtmqHeader header;
    public MetaMessage metaMessage;
    public int style;
    public int priority;
    public int builderId;
    public int alertType;
    public String alert;
    public String title;
    public String inbox;
    public String extras;
    public String intent;
    public String bigText;
    public String category;
    public String largeIcon;
    public String bigPicPath;

    @Override
    public String toString() {
        return "PushNotification{" +
                "header=" + header.toString() +
                ", metaMessage=" + metaMessage.toString() +
                ", style=" + style +
                ", priority=" + priority +
                ", builderId=" + builderId +
                ", alertType=" + alertType +
                ", alert='" + alert + '\'' +
                ", title='" + title + '\'' +
                ", inbox='" + inbox + '\'' +
                ", extras='" + extras + '\'' +
                ", intent='" + intent + '\'' +
                ", bigText='" + bigText + '\'' +
                ", category='" + category + '\'' +
                ", largeIcon='" + largeIcon + '\'' +
                ", bigPicPath='" + bigPicPath + '\'' +
                '}';
    }
}
