package com.renvivex.library.push.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renvivex.library.push.PushSettings;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过ContentProvider读写数据
 */

class ProviderStore {

    /**
     * Built once when the class initializes, so PushSettings.packageName has to hold its final
     * value before this class is first touched; later changes are not seen.
     */
    private static String providerUri = "content://" + PushSettings.packageName + ".PushDataProvider";

    static int queryInt(String name, int defValue) {
        ContentResolver contentResolver = PushSettings.context.getContentResolver();
        String value = contentResolver.getType(Uri.parse(providerUri + StorageKeys.PATH_SEPARATOR + StorageKeys.TYPE_INT + StorageKeys.PATH_SEPARATOR + name));
        // A null reply gives defValue, while a reply that is not a decimal int makes
        // Integer.parseInt throw NumberFormatException. For name "heartbeat" the URI ends in
        // /int/heartbeat.
        return value != null ? Integer.parseInt(value) : defValue;
    }

    static long queryLong(String name, long defValue) {
        ContentResolver contentResolver = PushSettings.context.getContentResolver();
        String value = contentResolver.getType(Uri.parse(providerUri + StorageKeys.PATH_SEPARATOR + StorageKeys.TYPE_LONG + StorageKeys.PATH_SEPARATOR + name));
        return value != null ? Long.parseLong(value) : defValue;
    }

    static Map<String, ?> queryAll() {
        Map<String, Object> map = new HashMap<>();
        // Passes no projection, selection or sort order, so the provider alone decides which rows
        // come back.
        Cursor cursor = PushSettings.context.getContentResolver().query(
                Uri.parse(providerUri + StorageKeys.PATH_SEPARATOR + StorageKeys.PATH_GET_ALL), null, null,
                null, null);
        // A null cursor yields an empty map, so callers can iterate the result without a null
        // check.
        if (cursor == null) {
            return map;
        }
        if (cursor.moveToFirst()) {
            // Column indexes are looked up once before the loop, since they are the same for every
            // row.
            int nameIndex = cursor.getColumnIndex(StorageKeys.COLUMN_NAME);
            int typeIndex = cursor.getColumnIndex(StorageKeys.COLUMN_TYPE);
            int valueIndex = cursor.getColumnIndex(StorageKeys.COLUMN_VALUE);
            do {
                String name, type;
                Object value = null;
                name = cursor.getString(nameIndex);
                type = cursor.getString(typeIndex);
                if (type.equalsIgnoreCase(StorageKeys.TYPE_INT)) {
                    value = cursor.getInt(valueIndex);
                } else if (type.equalsIgnoreCase(StorageKeys.TYPE_LONG)) {
                    value = cursor.getLong(valueIndex);
                } else if (type.equalsIgnoreCase(StorageKeys.TYPE_STRING) || type.equalsIgnoreCase(StorageKeys.TYPE_BOOLEAN)) {
                    value = cursor.getString(valueIndex);
                }
                map.put(name, value);
            } while (cursor.moveToNext());
        }
        // close the cursor
        cursor.close();
        return map;
    }

    /**
     * The put methods are synchronized on this class, so writes from this process are issued one
     * at a time; reads take no lock.
     */
    static synchronized void putBoolean(String name, Boolean value) {
        ContentResolver contentResolver = PushSettings.context.getContentResolver();
        Uri uri = Uri.parse(providerUri + StorageKeys.PATH_SEPARATOR + StorageKeys.TYPE_BOOLEAN + StorageKeys.PATH_SEPARATOR + name);
        ContentValues values = new ContentValues(1);
        values.put(StorageKeys.VALUE_COLUMN, value);
        contentResolver.update(uri, values, null, null);
    }

    static synchronized void putInt(String name, Integer value) {
        ContentResolver contentResolver = PushSettings.context.getContentResolver();
        Uri uri = Uri.parse(providerUri + StorageKeys.PATH_SEPARATOR + StorageKeys.TYPE_INT + StorageKeys.PATH_SEPARATOR + name);
        ContentValues values = new ContentValues(1);
        values.put(StorageKeys.VALUE_COLUMN, value);
        contentResolver.update(uri, values, null, null);
    }

    static synchronized void putLong(String name, Long value) {
        ContentResolver contentResolver = PushSettings.context.getContentResolver();
        Uri uri = Uri.parse(providerUri + StorageKeys.PATH_SEPARATOR + StorageKeys.TYPE_LONG + StorageKeys.PATH_SEPARATOR + name);
        ContentValues values = new ContentValues(1);
        values.put(StorageKeys.VALUE_COLUMN, value);
        contentResolver.update(uri, values, null, null);
    }

    static synchronized void putString(String name, String value) {
        ContentResolver contentResolver = PushSettings.context.getContentResolver();
        Uri uri = Uri.parse(providerUri + StorageKeys.PATH_SEPARATOR + StorageKeys.TYPE_STRING + StorageKeys.PATH_SEPARATOR + name);
        ContentValues values = new ContentValues(1);
        values.put(StorageKeys.VALUE_COLUMN, value);
        contentResolver.update(uri, values, null, null);
    }

    static boolean contains(String key) {
        ContentResolver contentResolver = PushSettings.context.getContentResolver();
        String value = contentResolver.getType(Uri.parse(providerUri + StorageKeys.PATH_SEPARATOR + StorageKeys.PATH_CONTAIN + StorageKeys.PATH_SEPARATOR + key));
        // Boolean.parseBoolean gives true only for "true" in any letter case, so any other reply,
        // including null, counts as absent.
        return value != null && Boolean.parseBoolean(value);
    }

    static boolean queryBoolean(String name, boolean defValue) {
        ContentResolver contentResolver = PushSettings.context.getContentResolver();
        String value = contentResolver.getType(Uri.parse(providerUri + StorageKeys.PATH_SEPARATOR + StorageKeys.TYPE_BOOLEAN + StorageKeys.PATH_SEPARATOR + name));
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    static String queryString(String name, String defValue) {
        ContentResolver contentResolver = PushSettings.context.getContentResolver();
        String value = contentResolver.getType(Uri.parse(providerUri + StorageKeys.PATH_SEPARATOR + StorageKeys.TYPE_STRING + StorageKeys.PATH_SEPARATOR + name));
        return value == null ? defValue : value;
    }

    static void clear() {
        ContentResolver contentResolver = PushSettings.context.getContentResolver();
        // Unlike removeKey, this clean path ends at the separator with no key appended.
        Uri uri = Uri.parse(providerUri + StorageKeys.PATH_SEPARATOR + StorageKeys.PATH_CLEAN + StorageKeys.PATH_SEPARATOR);
        contentResolver.delete(uri, null, null);
    }

    static void removeKey(String key) {
        // Skipping an empty or null key matters, because an empty key would build exactly the URI
        // that clear uses.
        if (!TextUtils.isEmpty(key)) {
            ContentResolver contentResolver = PushSettings.context.getContentResolver();
            Uri uri = Uri.parse(providerUri + StorageKeys.PATH_SEPARATOR + StorageKeys.PATH_CLEAN + StorageKeys.PATH_SEPARATOR + key);
            contentResolver.delete(uri, null, null);
        }
    }
}
