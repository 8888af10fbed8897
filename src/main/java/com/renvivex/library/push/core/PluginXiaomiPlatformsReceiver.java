/*
 * Receives Xiaomi Push callbacks. A clicked notification's extras map becomes a JSON object
 * without the message id, and the open is reported once for each new positive id. A successful
 * register command hands the registration id to VendorPushInitializer, and the other callbacks do
 * nothing.
 */
package com.renvivex.library.push.core;

import android.content.Context;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.renvivex.library.push.util.Logger;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginXiaomiPlatformsReceiver extends PushMessageReceiver {

    /**
     * Last id this receiver instance reported, so repeated clicks on the same message are reported
     * only once in a row.
     */
    private long lastMsgId = -1;

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        Map<String, String> extra = message.getExtra();
        String extraJson = "";
        long msgId = -1;
        try {
            JSONObject jsonObject = new JSONObject();
            // Every extra except the id key is copied as a string value; the id key's value is
            // parsed as a long, so "42" becomes 42.
            for (String key : extra.keySet()) {
                if (PushConstants.MSG_ID_KEY.equals(key)) {
                    msgId = Long.valueOf(extra.get(key)).longValue();
                } else {
                    jsonObject.put(key, extra.get(key));
                }
            }
            extraJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.log("Xiaomi Push notification clicked with id: " + msgId + ", extras: " + extraJson);
        // Only positive ids that differ from the previous one are broadcast; -1 means no id key
        // was present.
        if (msgId > 0 && msgId != lastMsgId) {
            lastMsgId = msgId;
            PushBroadcaster.sendNotificationOpened(msgId, extraJson);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();

        // Only the register command carries the id, as its first argument. An empty or missing
        // argument list reports nothing, and a null first argument is reported as an empty string.
        if ("register".equals(command)) {
            List<String> args = message.getCommandArguments();
            if (args != null && args.size() > 0) {
                String cmdArg1 = args.get(0);

                String regId = cmdArg1 == null ? "" : cmdArg1;
                Logger.log("Get Xiaomi Push regId: " + regId);
                VendorPushInitializer.onTokenReceived(regId);
            }
        }
    }
}
