package com.renvivex.library.push.core;

import com.renvivex.library.push.model.InboundMessage;
import com.renvivex.library.push.model.NotificationMessage;
import com.renvivex.library.push.model.PushMessageConverter;
import com.renvivex.library.push.util.Logger;
import com.renvivex.rtmq.jni.AliasResponse;
import com.renvivex.rtmq.jni.BaseResponse;
import com.renvivex.rtmq.jni.IBaseObserver;
import com.renvivex.rtmq.jni.IPushObserver;
import com.renvivex.rtmq.jni.PlatformType;
import com.renvivex.rtmq.jni.PushMessage;
import com.renvivex.rtmq.jni.PushNotification;
import com.renvivex.rtmq.jni.RtmqContext;
import com.renvivex.rtmq.jni.RtmqPush;
import com.renvivex.rtmq.jni.TagResponse;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A push client wraps native jni push service.
 */
class NativePushClient {

    private static final String TAG = "RenvivexPush";

    // Push callback
    private PushCallback callback;

    // Native push client
    private RtmqPush rtmqPush;

    /**
     * One shared wrapper per process. getInstance creates it lazily, so the native RtmqPush is
     * constructed only once.
     */
    private static volatile NativePushClient instance;

    /**
     * Get instance for native push client
     */
    static NativePushClient getInstance() {
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops a thread that waited on the lock from building a second RtmqPush.
        if (instance == null) {
            synchronized (NativePushClient.class) {
                if (instance == null) {
                    instance = new NativePushClient();
                }
            }
        }
        return instance;
    }

    // Created by getInstance()
    private NativePushClient() {
        // Construct native push client
        rtmqPush = new RtmqPush();
    }

    /**
     * Add tags.
     *
     * @param tags tags to add
     */
    void addTags(String[] tags) {
        // The native response is only logged. Callers get nothing back, so a failed tag change
        // shows up only in the log.
        BaseResponse baseResponse = rtmqPush.addTags(tags);
        Logger.log(TAG, "JNI addTags: " + Arrays.toString(tags) + ", response: " + baseResponse.toString());
    }

    /**
     * Exit push.
     */
    void exit() {
        rtmqPush.exit();
        Logger.log(TAG, "JNI exit");
    }

    /**
     * Check if the push is connected.
     *
     * @return true if connected
     */
    boolean isConnected() {
        boolean connected = rtmqPush.isConnected();
        Logger.log(TAG, "JNI isConnected: " + connected);
        return connected;
    }

    /**
     * Stop push.
     */
    void stopPush() {
        rtmqPush.stopPush();
        Logger.log(TAG, "JNI stopPush");
    }

    /**
     * Resume push.
     */
    void resumePush() {
        rtmqPush.resumePush();
        Logger.log(TAG, "JNI resumePush");
    }

    /**
     * Check if push is stopped.
     *
     * @return true if push is stopped
     */
    boolean isPushStopped() {
        Logger.log(TAG, "JNI isPushStopped");
        return rtmqPush.isPushStopped();
    }

    /**
     * Get keep-alive heartbeat interval in second.
     *
     * @return keep-alive heartbeat interval
     */
    int getHeartbeat() {
        int heartbeat = rtmqPush.getHeartbeat();
        Logger.log(TAG, "JNI getHeartbeat: " + heartbeat);
        return heartbeat;
    }

    /**
     * Delete alias.
     */
    void deleteAlias() {
        BaseResponse baseResponse = rtmqPush.deleteAlias();
        Logger.log(TAG, "JNI deleteAlias, response: " + baseResponse.toString());
    }

    /**
     * Get alias.
     */
    void getAlias() {
        // The alias reaches callers only through callback.onAliasReceived. If init has not stored
        // a callback yet, the result is only logged.
        AliasResponse response = rtmqPush.getAlias();
        if (callback != null) {
            callback.onAliasReceived(response.alias);
        }
        Logger.log(TAG, "JNI getAlias, response: " + response.toString());
    }

    /**
     * Get tags.
     */
    void getTags() {
        TagResponse response = rtmqPush.getTags();
        if (callback != null) {
            callback.onTagsReceived(response.tags);
        }
        Logger.log(TAG, "JNI getTags, response: " + response.toString());
    }

    /**
     * Set tags.
     *
     * @param tags tags to set
     */
    void setTags(String[] tags) {
        BaseResponse baseResponse = rtmqPush.setTags(tags);
        Logger.log(TAG, "JNI setTags: " + Arrays.toString(tags) + ", response: " + baseResponse.toString());
    }

    /**
     * Delete tags.
     *
     * @param tags tags to delete
     */
    void deleteTags(String[] tags) {
        BaseResponse baseResponse = rtmqPush.deleteTags(tags);
        Logger.log(TAG, "JNI deleteTags: " + Arrays.toString(tags) + ", response: " + baseResponse.toString());
    }

    /**
     * Clean tags.
     */
    void cleanTags() {
        BaseResponse baseResponse = rtmqPush.cleanTags();
        Logger.log(TAG, "JNI cleanTags, response: " + baseResponse.toString());
    }

    /**
     * Initialize push.
     *
     * @param host     remote host
     * @param appId    application id
     * @param deviceId device id
     * @param extra    device info
     */
    void init(String host, String appId, String deviceId, String extra, PushCallback callback) {
        // The callback is stored before the observers are registered, and the observers before
        // rtmqPush.init. This way callbacks fired while init runs already find a callback to
        // forward to.
        this.callback = callback;
        rtmqPush.setBaseObserver(baseObserver);
        rtmqPush.setPushObserver(pushObserver);
        // The platform is passed as an enum ordinal, so reordering the PlatformType constants
        // changes the value sent to the native side.
        rtmqPush.init(host, appId, deviceId, "", "", PlatformType.ANDROID.ordinal(), extra);
        Logger.log(TAG, "JNI init, host: " + host + ", appId: " + appId + ", cid: " + deviceId + ", deviceInfo: " + extra);
    }

    /**
     * Open message.
     *
     * @param messageId message id
     * @return true if open message success
     */
    boolean openMessage(long messageId) {
        BaseResponse response = rtmqPush.openMessage(messageId);
        Logger.log(TAG, "JNI openMessage, notification id: " + messageId
                + ", response: " + response.toString());
        // Only response code 0 counts as success; every other code returns false.
        return response.code == 0;
    }

    /**
     * Set alias.
     *
     * @param alias alias to set
     */
    void setAlias(String alias) {
        BaseResponse baseResponse = rtmqPush.setAlias(alias);
        Logger.log(TAG, "JNI setAlias: " + alias + ", response: " + baseResponse.toString());
    }

    /**
     * Set heartbeat in second.
     *
     * @param heartbeat Heartbeat in second
     */
    void setHeartbeat(int heartbeat) {
        // The native result of setHeartbeat is only written to the log, not returned.
        Logger.log(TAG, "JNI setHeartbeat in second: " + heartbeat + ", result: " + rtmqPush.setHeartbeat(heartbeat));
    }

    /**
     * Observer for connection and log callbacks from native push.
     */
    private IBaseObserver baseObserver = new IBaseObserver() {

        @Override
        public void onConnectCallback(String cid, String token) {
            // The token goes into the local log and, through onLog, to the callback.
            String connectInfo = "cid=" + cid + ", token=" + token;
            Logger.log(TAG, connectInfo);
            if (callback != null) {
                callback.onConnected(cid, token);
                // Connect and disconnect events are always reported to onLog at level 1, whatever
                // level the native side uses. Native log callbacks keep their own level.
                callback.onLog(1, connectInfo);
            }
        }

        @Override
        public void onDisconnectCallback(int errorCode, String msg) {
            String disconnectInfo = "errorCode=" + errorCode + ", message=" + msg;
            Logger.log(TAG, disconnectInfo);
            if (callback != null) {
                // onDisconnected carries no arguments; the error code and message reach the
                // callback only inside the onLog text.
                callback.onDisconnected();
                callback.onLog(1, disconnectInfo);
            }
        }

        @Override
        public void onLogCallback(String extra, int code, String function, int logLevel, String content) {
            // For example, function "connect", code 3 and content "timeout" give
            // "connect(3):timeout". The extra argument is not used.
            String logContent = function + "(" + code + "):" + content;
            Logger.log(TAG, logContent);
            if (callback != null) {
                callback.onLog(logLevel, logContent);
            }
        }
    };

    /**
     * Callback when native push triggers push callback.
     */
    private IPushObserver pushObserver = new IPushObserver() {

        @Override
        public void onPushMessageCallback(PushMessage message, RtmqContext context) {
            Logger.log(TAG, "JNI onPushMessageCallback: " + message.toString());
            if (callback != null) {
                // Native message types are converted here, so PushCallback implementers only ever
                // see InboundMessage and NotificationMessage.
                callback.onMessageReceived(PushMessageConverter.toMessageModel(message));
            }
        }

        @Override
        public void onPushNotificationCallback(PushNotification notification, RtmqContext context) {
            Logger.log(TAG, "JNI onPushNotificationCallback: " + notification.toString());
            if (callback != null) {
                callback.onNotificationReceived(PushMessageConverter.toNotificationModel(notification));
            }
        }
    };

    /**
     * Receiver for everything the native client reports, including the results of getAlias and
     * getTags. Every call is skipped while no callback has been set through init.
     */
    public interface PushCallback {

        /**
         * Callback when push logs.
         *
         * @param level Log level.
         * @param log   The log content.
         */
        void onLog(int level, String log);

        /**
         * Callback when push is connected.
         *
         * @param cid   client id
         * @param token push token
         */
        void onConnected(String cid, String token);

        /**
         * Callback when push is disconnected.
         */
        void onDisconnected();

        /**
         * Callback when get tags.
         *
         * @param list tag list
         */
        void onTagsReceived(ArrayList<String> list);

        /**
         * Callback when get alias.
         *
         * @param alias alias
         */
        void onAliasReceived(String alias);

        /**
         * Callback when message is received.
         *
         * @param inboundMessage inbound message
         */
        void onMessageReceived(InboundMessage inboundMessage);

        /**
         * Callback when notification is received.
         *
         * @param notificationMessage inbound message
         */
        void onNotificationReceived(NotificationMessage notificationMessage);
    }
}
