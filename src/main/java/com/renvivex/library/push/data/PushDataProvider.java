/*
 * Maps ContentProvider calls onto PreferenceStore so the app's processes share one store. The
 * first path segment picks the operation or value type, and the second names the key. getType
 * answers one value as a string, query dumps every entry into a three-column cursor, update writes
 * one value, and delete removes one key or everything. insert writes nothing and returns null.
 */
package com.renvivex.library.push.data;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;
import java.util.Map;

/**
 * The push store shared by the app's processes (authority "<package>.PushDataProvider"), over
 * PreferenceStore. ProviderStore reads a value through getType on "/<type>/<key>" or
 * "/contain/<key>", all of them through query on "/get_all", writes through update on
 * "/<type>/<key>" and removes through delete on "/clean/[key]".
 */
public class PushDataProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        List<String> path = uri.getPathSegments();
        // "/contain/<key>" answers "true" or "false" instead of a value, so a caller can tell a
        // missing key from a stored one.
        if (StorageKeys.PATH_CONTAIN.equals(path.get(0))) {
            return String.valueOf(PreferenceStore.contains(getContext(), path.get(1)));
        }
        return PreferenceStore.getValueAsString(getContext(), path.get(1), path.get(0));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(new String[]{StorageKeys.COLUMN_NAME, StorageKeys.COLUMN_TYPE, StorageKeys.COLUMN_VALUE});
        Map<String, ?> all = PreferenceStore.getAll(getContext());
        for (Map.Entry<String, ?> entry : all.entrySet()) {
            Object value = entry.getValue();
            // The Java type of each stored value picks its type column, and anything not an
            // Integer, Long or Boolean is labelled TYPE_STRING.
            String type = value instanceof Integer ? StorageKeys.TYPE_INT : value instanceof Long ? StorageKeys.TYPE_LONG
                    : value instanceof Boolean ? StorageKeys.TYPE_BOOLEAN : StorageKeys.TYPE_STRING;
            cursor.addRow(new Object[]{entry.getKey(), type, value});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        // Only the key segment is read here; the type segment of the path is not used, and one
        // changed row is always reported.
        PreferenceStore.putValue(getContext(), path.get(1), values.get(StorageKeys.VALUE_COLUMN));
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        // "/clean/<key>" removes one key, while a bare "/clean" clears the whole store.
        if (path.size() > 1) {
            PreferenceStore.remove(getContext(), path.get(1));
        } else {
            PreferenceStore.clear(getContext());
        }
        return 1;
    }
}
