/*
 * Extends the basic spec with a custom content layout: the id of a layout, the ids of its icon,
 * title and text views, and an icon resource. createRemoteViews fills that layout for each
 * message. The serialized form, under the type word custom, appends these five ids after the three
 * basic fields.
 */
package com.renvivex.library.push.notification;

import android.content.Context;
import android.widget.RemoteViews;

import com.renvivex.library.push.util.MetaDataReader;

public class CustomBuilderSpec extends BuilderSpec {
    public int layoutId;
    public int iconViewId;
    public int titleViewId;
    public int textViewId;
    public int defaultIcon;

    /**
     * Package-private constructor used by fromString; the layout and view ids stay zero until
     * deserialize fills them.
     */
    CustomBuilderSpec(Context context) {
        super(context);
        defaultIcon = MetaDataReader.getDefaultIcon(context);
    }

    public CustomBuilderSpec(Context context, int layoutId, int iconViewId, int titleViewId, int textViewId) {
        super(context);
        defaultIcon = MetaDataReader.getDefaultIcon(context);
        this.layoutId = layoutId;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.textViewId = textViewId;
    }

    @Override
    RemoteViews createRemoteViews(String content, String title) {
        // The icon view shows defaultIcon, not the icon field of the base spec, and the two can
        // differ after deserialization.
        RemoteViews views = new RemoteViews(getContext().getPackageName(), layoutId);
        views.setTextViewText(titleViewId, title);
        views.setImageViewResource(iconViewId, defaultIcon);
        views.setTextViewText(textViewId, content);
        return views;
    }

    @Override
    final String serialize() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(super.serialize())
                .append("_____")
                .append(layoutId)
                .append("_____")
                .append(iconViewId)
                .append("_____")
                .append(titleViewId)
                .append("_____")
                .append(textViewId)
                .append("_____")
                .append(defaultIcon);
        return buffer.toString();
    }

    @Override
    final void deserialize(String[] params) {
        super.deserialize(params);

        // Base fields occupy indices 1 to 3, so custom fields start at 4. Example:
        // "custom_____-2_____16_____42_____7_____8_____9_____10_____42" gives layoutId 7,
        // iconViewId 8, titleViewId 9, textViewId 10 and defaultIcon 42.
        int p = 4;
        this.layoutId = Integer.parseInt(params[p++]);
        this.iconViewId = Integer.parseInt(params[p++]);
        this.titleViewId = Integer.parseInt(params[p++]);
        this.textViewId = Integer.parseInt(params[p++]);
        this.defaultIcon = Integer.parseInt(params[p++]);
    }

    @Override
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append("custom")
                .append("_____");
        buffer.append(serialize());
        return buffer.toString();
    }
}
