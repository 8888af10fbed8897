/*
 * Holds constants shared across the base module: two app keys, an empty string, URL scheme
 * prefixes, key names for URL, token, title and bar colours, a push-origin marker and two message
 * codes.
 */
package com.renvivex.picbook.base

class BaseConstant {

    companion object {
        const val APP_KEY = "YOUR_APP_KEY"

        const val APP_KEY_FOR_RENVIVEX_PAD = "YOUR_PAD_APP_KEY"

        const val EMPTY = ""

        // url相关
        const val  PREFIX_HTTP = "http"
        const val  PREFIX_HTTPS = "https"

        /**
         * VALUE_FROM_PUSH is the value paired with KEY_FROM.
         */
        const val KEY_FROM = "from"
        const val VALUE_FROM_PUSH = "from_push"

        const val KEY_URL = "url"
        const val KEY_MODULE_URL = "module_url"
        const val KEY_TOKEN = "token"
        const val KEY_TITLE = "title"
        const val KEY_IS_FULL = "isFull"
        const val KEY_BAR_COLOR = "barColor"
        const val KEY_BAR_ELEMENT_COLOR = "barElementColor"

        const val PARAMS = "params"

        /**
         * The two message codes differ, 1000 and 1001, so a handler can tell them apart.
         */
        const val MSG_RE_LOGIN = 1000

        const val MSG_RE_KILL_SELF = 1001
    }
}
