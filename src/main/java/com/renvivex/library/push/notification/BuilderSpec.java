/*
 * Describes a notification builder whose defaults, flags and small icon override those built from
 * a message, and converts itself to and from a string whose parts are joined by five underscores.
 * fromString reads the leading type word to pick this class or CustomBuilderSpec, then deserialize
 * fills the fields by position. toString writes the same layout, so stored specs round-trip.
 */
package com.renvivex.library.push.notification;

import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;

import com.renvivex.library.push.PushSettings;
import com.renvivex.library.push.util.MetaDataReader;

public class BuilderSpec extends NotificationBuilder {
    private Context context;
    public int defaults = -2;
    public int flags = Notification.FLAG_AUTO_CANCEL;
    public int icon;

    public BuilderSpec(Context context) {
        this.context = context;
        this.icon = MetaDataReader.getDefaultIcon(context);
    }

    /**
     * Returns null for null or empty text, and an unknown type word falls back to the basic class.
     * Example: "basic_____-2_____16_____42" splits into four parts and yields defaults -2, flags
     * 16 and icon 42.
     */
    static BuilderSpec fromString(String body) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        String[] segs = body.split("_____");
        String type = segs[0];
        Context ctx = PushSettings.context;
        BuilderSpec builderSpec;
        if ("basic".equals(type)) {
            builderSpec = new BuilderSpec(ctx);
        } else if ("custom".equals(type)) {
            builderSpec = new CustomBuilderSpec(ctx);
        } else {
            builderSpec = new BuilderSpec(ctx);
        }
        builderSpec.deserialize(segs);
        return builderSpec;
    }

    @Override
    Notification buildWithChannel(Notification.Builder builder) {
        // -2 means "not set": keep the defaults chosen from the message
        if (defaults != -2) {
            builder.setDefaults(defaults);
        }

        builder.setSmallIcon(icon);

        Notification notification = super.buildWithChannel(builder);

        // Replaces every flag the builder set, so lights are always on, plus whatever this spec
        // holds (auto-cancel unless deserialized otherwise).
        notification.flags = Notification.FLAG_SHOW_LIGHTS | flags;

        return notification;
    }

    String serialize() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(defaults)
                .append("_____")
                .append(flags)
                .append("_____")
                .append(icon);
        return buffer.toString();
    }

    /**
     * Index 0 holds the type word, so fields start at 1. Too few parts throw an index error, and
     * non-numeric parts throw NumberFormatException.
     */
    void deserialize(String[] params) {
        int p = 1;
        defaults = Integer.parseInt(params[p++]);
        flags = Integer.parseInt(params[p++]);
        icon = Integer.parseInt(params[p++]);
    }

    public Context getContext() {
        return context;
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("basic")
                .append("_____");
        buffer.append(serialize());
        return buffer.toString();
    }
}
