/*
 * Stores typed key-value pairs in the app-private SharedPreferences file named by
 * StorageKeys.PREFS_NAME. Every method reaches the file through getPreferences, which gives null
 * for a null Context. Each caller turns that null into a neutral result: null, 0, false, or a
 * write that does nothing. Writes use apply, so they return before the data reaches disk.
 * getValueAsString checks contains first and only then reads through the typed private getters.
 */
package com.renvivex.library.push.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 使用SharedPreference读写数据
 */

class PreferenceStore {

    /**
     * 按 type 读取 key 对应的值并转成 String，key 不存在或 type 未知时返回 null
     */
    static String getValueAsString(Context context, String key, String type) {
        // Checking presence first keeps a missing key from coming back as a default such as "0" or
        // "false". For a stored int 30 and type "INT", the case-insensitive match yields "30"; an
        // unknown type also falls through to null.
        if (contains(context, key)) {
            if (type.equalsIgnoreCase("int")) {
                return String.valueOf(getInt(context, key));
            } else if (type.equalsIgnoreCase("long")) {
                return String.valueOf(getLong(context, key));
            } else if (type.equalsIgnoreCase("string")) {
                return getString(context, key);
            } else if (type.equalsIgnoreCase("boolean")) {
                return String.valueOf(getBoolean(context, key));
            }
        }
        return null;
    }

    static Map<String, ?> getAll(Context context) {
        SharedPreferences sp = getPreferences(context);
        // Returns null, not an empty map, when the Context is null.
        return sp == null ? null : sp.getAll();
    }

    static <T> void putValue(Context context, String key, T value) {
        // Locks the class object so concurrent puts from this process run one at a time. A value
        // of any type other than Integer, Long, String or Boolean, including null, matches no
        // branch and is skipped without writing.
        synchronized (PreferenceStore.class) {
            SharedPreferences sp = getPreferences(context);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                if (value instanceof Integer) {
                    editor.putInt(key, (Integer) value).apply();
                } else if (value instanceof Long) {
                    editor.putLong(key, (Long) value).apply();
                } else if (value instanceof String) {
                    editor.putString(key, (String) value).apply();
                } else if (value instanceof Boolean) {
                    editor.putBoolean(key, (Boolean) value).apply();
                }
            }
        }
    }

    static boolean contains(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        return sp != null && sp.contains(key);
    }

    static void clear(Context context) {
        SharedPreferences sp = getPreferences(context);
        if (sp != null) {
            sp.edit().clear().apply();
        }
    }

    static void remove(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        if (sp != null) {
            sp.edit().remove(key).apply();
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }
        // All data lives in the "renvivex_push" file, private to this app.
        return context.getSharedPreferences(StorageKeys.PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String getString(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        return sp == null ? null : sp.getString(key, null);
    }

    private static int getInt(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        return sp == null ? 0 : sp.getInt(key, 0);
    }

    private static long getLong(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        return sp == null ? 0 : sp.getLong(key, 0);
    }

    private static boolean getBoolean(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        // The false default means a missing key and a stored false read the same.
        return sp != null && sp.getBoolean(key, false);
    }
}
