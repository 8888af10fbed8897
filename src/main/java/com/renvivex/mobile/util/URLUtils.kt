/*
 * Parses a URL's query string into a key-to-value map, optionally lowercasing the whole URL,
 * values included.
 */
package com.renvivex.mobile.util

class URLUtils {

    companion object {

        @JvmOverloads
        fun getURLRequestMap(url: String, caseSensitive: Boolean = true): Map<String, String> {
            val paramMap = HashMap<String, String>()
            val fullUrl = truncateUrlPage(url,caseSensitive)
            fullUrl?.let {
                // E.g. "h/p?a=1&b=2&c" gives {a=1, b=2, c=""}; a repeated key keeps its last
                // value, and a URL with no "?" gives an empty map.
                val params = it.split("&".toRegex()).dropLastWhile { p -> p.isEmpty() }
                for (param in params) {
                    // "a=b=c" maps a to b and drops the rest; "c=" loses its empty tail and lands
                    // in the else branch.
                    val entry = param.split("=".toRegex()).dropLastWhile { p -> p.isEmpty() }
                    if (entry.size > 1) {
                        paramMap[entry[0].trim()] = entry[1].trim()
                    } else {
                        if (entry.isNotEmpty() && entry[0] != "") {
                            paramMap[entry[0]] = ""
                        }
                    }
                }
            }
            return paramMap
        }

        /**
         * 是否转小写 解析/转换 URL为 地址和参数
         */
        private fun truncateUrlPage(strURL: String, caseSensitive: Boolean) =
            (if (caseSensitive) strURL.trim() else strURL.trim().lowercase()).let { url ->
                url.split("\\?".toRegex())
                    .dropLastWhile { it.isEmpty() }.let {
                        // Returns only the text between the first and second "?".
                        if ((url.length > 1) and (it.size > 1)) it[1] else null
                    }
            }
    }
}
