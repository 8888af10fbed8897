/*
 * Receives Huawei Push callbacks. When a notification is clicked, it flattens the JSON array in
 * the "pushMsg" extra into one object, takes out the message id and reports the open through
 * PushBroadcaster. New tokens go to VendorPushInitializer, and pass-through messages and push
 * state are ignored.
 */
package com.renvivex.library.push.core;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.support.api.push.PushReceiver;
import com.renvivex.library.push.util.Logger;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginHuaweiPlatformsReceiver extends PushReceiver {

    /**
     * Id of the last open this receiver instance reported; a click carrying the same id as the
     * previous one is not reported again.
     */
    private long lastMsgId = -1;

    @Override
    public void onEvent(Context context, Event event, Bundle extras) {
        String extraJson = "";
        long msgId = -1;
        try {
            JSONObject jsonObject = new JSONObject();
            // Each array element is an object whose keys are merged into jsonObject, and a key
            // repeated in a later element overwrites the earlier value. Example:
            // [{"_s_msgId":42,"a":1},{"b":"x"}] gives msgId 42 and extraJson {"a":1,"b":"x"}.
            JSONArray jsonArray = new JSONArray(extras.getString("pushMsg"));
            int jsonArrayLength = jsonArray.length();

            for (int i = 0; i < jsonArrayLength; ++i) {
                JSONObject subObject = jsonArray.getJSONObject(i);
                Iterator iterator = subObject.keys();

                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    if (PushConstants.MSG_ID_KEY.equals(key)) {
                        msgId = subObject.getLong(key);
                    } else {
                        jsonObject.put(key, subObject.get(key));
                    }
                }
            }
            extraJson = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Logger.log("Huawei Push notification clicked with id: " + msgId + ", extras: " + extraJson);
        // Ids of zero or below, including the -1 left when no id key was found, are only logged.
        if (msgId > 0 && msgId != lastMsgId) {
            lastMsgId = msgId;
            PushBroadcaster.sendNotificationOpened(msgId, extraJson);
        }
    }

    @Override
    public boolean onPushMsg(Context context, byte[] msg, Bundle extras) {
        return false;
    }

    @Override
    public void onPushState(Context context, boolean state) {

    }

    @Override
    public void onToken(Context context, String token, Bundle extras) {
        Logger.log("Get Huawei Push token: " + token);
        // A null token is passed on as an empty string.
        VendorPushInitializer.onTokenReceived(token == null ? "" : token);
    }
}
