/*
 * Constants shared by both stores: the SharedPreferences file name, the provider URI path pieces
 * and type names, and the cursor column names that queryAll reads.
 */
package com.renvivex.library.push.data;

/**
 * 数据存储使用的常量
 */

class StorageKeys {

    static final String PREFS_NAME = "renvivex_push";

    static final String PATH_SEPARATOR = "/";

    /**
     * Key of the single ContentValues entry that each ProviderStore put sends.
     */
    static final String VALUE_COLUMN = "value";

    static final String TYPE_INT = "int";

    static final String TYPE_LONG = "long";

    static final String TYPE_STRING = "string";

    static final String TYPE_BOOLEAN = "boolean";

    static final String PATH_CLEAN = "clean";

    static final String PATH_GET_ALL = "get_all";

    static final String PATH_CONTAIN = "contain";

    static final String COLUMN_NAME = "cursor_name";

    static final String COLUMN_TYPE = "cursor_type";

    static final String COLUMN_VALUE = "cursor_value";
}
