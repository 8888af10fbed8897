/*
 * Holds one notification's display data as plain fields, with getters returning exactly what the
 * setters stored. The converter copies every field from a received push notification into a new
 * instance. The numeric fields hold style, priority, alert type and builder codes as given, with
 * no range checks. Text fields may be null when the source lacked them.
 */
package com.renvivex.library.push.model;

import java.io.Serializable;

public class NotificationMessage implements Serializable {
    private int mStyle;
    private int mPriority;
    private int mAlertType;
    private int mBuilderId;
    /**
     * The converter sets this from the low 32 bits of the server message id, so it can differ from
     * serverMessageId; for example, id 4294967297 gives 1.
     */
    private int mNotificationId;
    /**
     * The full 64-bit message id as the server sent it.
     */
    private long serverMessageId;

    /**
     * The converter rejects notifications whose alert is empty, so instances it builds carry a
     * non-empty alert.
     */
    private String mAlert;
    /**
     * When the notification's title is empty, the converter substitutes the application label
     * here.
     */
    private String mTitle;
    private String mInbox;
    private String mIntent;
    /**
     * The extras string is copied as received; nothing here parses it.
     */
    private String extras;
    private String mBigText;
    private String mCategory;
    private String mLargeIcon;
    private String mBigPicPath;

    public int getStyle() {
        return mStyle;
    }

    public void setStyle(int style) {
        this.mStyle = style;
    }

    public void setServerMessageId(long pushMessageId) {
        this.serverMessageId = pushMessageId;
    }

    public void setAlert(String mAlert) {
        this.mAlert = mAlert;
    }

    public int getPriority() {
        return mPriority;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public void setPriority(int priority) {
        this.mPriority = priority;
    }

    public int getAlertType() {
        return mAlertType;
    }

    public void setAlertType(int alertType) {
        this.mAlertType = alertType;
    }

    public void setInbox(String mInbox) {
        this.mInbox = mInbox;
    }

    public int getBuilderId() {
        return mBuilderId;
    }

    public void setBuilderId(int builderId) {
        this.mBuilderId = builderId;
    }

    public void setIntent(String mIntent) {
        this.mIntent = mIntent;
    }

    public int getNotificationId() {
        return mNotificationId;
    }

    public void setNotificationId(int id) {
        this.mNotificationId = id;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public long getServerMessageId() {
        return serverMessageId;
    }

    public void setBigText(String mBigText) {
        this.mBigText = mBigText;
    }

    public String getAlert() {
        return mAlert;
    }

    public void setCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setLargeIcon(String mLargeIcon) {
        this.mLargeIcon = mLargeIcon;
    }

    public String getInbox() {
        return mInbox;
    }

    public void setBigPicPath(String mBigPicPath) {
        this.mBigPicPath = mBigPicPath;
    }

    public String getIntent() {
        return mIntent;
    }

    public String getExtras() {
        return extras;
    }

    public String getBigText() {
        return mBigText;
    }

    public String getCategory() {
        return mCategory;
    }

    public String getLargeIcon() {
        return mLargeIcon;
    }

    public String getBigPicPath() {
        return mBigPicPath;
    }

    @Override
    public String toString() {
        // Prints every field under the label NotificationModel, with text values in single quotes;
        // a null field prints as the word null.
        return "NotificationModel{" +
                "mStyle=" + mStyle +
                ", mPriority=" + mPriority +
                ", mAlertType=" + mAlertType +
                ", mBuilderId=" + mBuilderId +
                ", mNotificationId=" + mNotificationId +
                ", mServerMessageId=" + serverMessageId +
                ", mAlert='" + mAlert + '\'' +
                ", mTitle='" + mTitle + '\'' +
                ", mInbox='" + mInbox + '\'' +
                ", mIntent='" + mIntent + '\'' +
                ", mExtras='" + extras + '\'' +
                ", mBigText='" + mBigText + '\'' +
                ", mCategory='" + mCategory + '\'' +
                ", mLargeIcon='" + mLargeIcon + '\'' +
                ", mBigPicPath='" + mBigPicPath + '\'' +
                '}';
    }
}
