/*
 * Turns a NotificationMessage into a platform Notification. It sets the title, text and ticker, an
 * optional custom content view, one of three expanded styles, the category, the priority and the
 * default alerts, then hands the builder to buildWithChannel to bind a channel and build.
 * BuilderSpec and CustomBuilderSpec override the hooks createRemoteViews and buildWithChannel; the
 * base versions add no content view and only attach the fixed channel.
 */
package com.renvivex.library.push.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import java.util.Iterator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.renvivex.library.push.PushSettings;
import com.renvivex.library.push.util.ImageLoader;
import com.renvivex.library.push.util.Logger;
import com.renvivex.library.push.model.NotificationMessage;

public class NotificationBuilder implements NotificationFactory {

    @Override
    public Notification build(NotificationMessage message) {
        Logger.info("RenvivexPush", "buildNotification: " + message.toString());

        String content = message.getAlert();
        // A message with no alert text yields null, which NotificationSender treats as nothing to
        // show.
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        String title = message.getTitle();
        Notification.Builder builder = new Notification.Builder(PushSettings.context);

        builder.setContentTitle(title)
                .setContentText(content)
                .setTicker(content);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            builder.setShowWhen(true);
        }

        // Null from the hook keeps the standard layout.
        RemoteViews view = createRemoteViews(content, title);
        if (view != null) {
            builder.setContent(view);
        }

        applyStyle(builder, message);

        String category = message.getCategory();
        if (!TextUtils.isEmpty(category)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                builder.setCategory(category);
            }
        }

        int priority = message.getPriority();
        // Out-of-range priorities fall back to the default. Example: a priority of 5 is above
        // PRIORITY_MAX (2) and becomes PRIORITY_DEFAULT (0).
        if (priority < Notification.PRIORITY_MIN || priority > Notification.PRIORITY_MAX) {
            priority = Notification.PRIORITY_DEFAULT;
        }
        builder.setPriority(priority);

        // valid values combine sound, vibrate and lights (1..7)
        int defaults = message.getAlertType();
        // Zero, negative values and anything above 7, such as 8, become DEFAULT_ALL. A BuilderSpec
        // whose defaults are set replaces this value in buildWithChannel.
        if (defaults <= 0 || defaults > 7) {
            defaults = Notification.DEFAULT_ALL;
        }
        builder.setDefaults(defaults);

        return buildWithChannel(builder);
    }

    private void applyStyle(Notification.Builder builder, NotificationMessage message) {
        int style = message.getStyle();
        // Style 1 is big text, 2 is inbox and 3 is big picture. Style 0 passes this check but
        // matches no branch, and a style whose payload is empty leaves the builder unstyled.
        if (style < 0 || style > 3) {
            return;
        }

        String bigText = message.getBigText();
        if (style == 1 && !TextUtils.isEmpty(bigText)) {
            Notification.BigTextStyle bigTextStyle = new Notification.BigTextStyle();
            bigTextStyle.bigText(bigText);
            builder.setStyle(bigTextStyle);
        }

        String inboxJson = message.getInbox();
        if (style == 2 && !TextUtils.isEmpty(inboxJson)) {
            // The TreeMap orders lines by key as strings, so key "10" comes before "2". The
            // summary counts all JSON keys; for example, three keys give " + 3 new messages".
            // Invalid JSON skips the inbox style after printing the stack trace.
            TreeMap<String, String> map = new TreeMap<>();
            Notification.InboxStyle inboxStyle = new Notification.InboxStyle();
            JSONObject jObject;
            try {
                jObject = new JSONObject(inboxJson);

                for (Iterator<?> keys = jObject.keys(); keys.hasNext(); ) {
                    String key = (String) keys.next();
                    String value = jObject.optString(key);
                    map.put(key, value);
                }
                for (String value : map.values()) {
                    inboxStyle.addLine(value);
                }
                inboxStyle.setSummaryText(" + " + jObject.length() + " new messages");
                builder.setStyle(inboxStyle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        String bigPicture = message.getBigPicPath();
        if (style == 3 && !TextUtils.isEmpty(bigPicture)) {
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
            // An http or https path is fetched through ImageLoader; anything else is read as a
            // local file path.
            if (bigPicture.startsWith("https://") || bigPicture.startsWith("http://")) {
                Bitmap bitmap = ImageLoader.loadUrl(bigPicture);
                bigPictureStyle.bigPicture(bitmap);
            } else {
                Bitmap bitmap = BitmapFactory.decodeFile(bigPicture);
                bigPictureStyle.bigPicture(bitmap);
            }
            builder.setStyle(bigPictureStyle);
        }
    }

    Notification buildWithChannel(Notification.Builder builder) {
        ChannelHelper.ensureChannel(PushSettings.context, builder,
                "RenvivexPush", "Notification", NotificationManager.IMPORTANCE_DEFAULT);
        return builder.build();
    }

    RemoteViews createRemoteViews(String content, String title) {
        return null;
    }
}
