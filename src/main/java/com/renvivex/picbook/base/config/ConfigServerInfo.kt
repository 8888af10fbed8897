/*
 * Supplies the API host and web page URLs from a private SharedPreferences file, falling back to
 * build-flavor defaults when nothing is stored. BaseModuleConfig.flavor picks the dev or demo
 * constants for "dev" and "demo", and the production constants for any other value. SERVER_ADDRESS
 * builds the HTTPS API base address from getServerIP each time it is read.
 */
package com.renvivex.picbook.base.config

import android.content.Context
import android.content.SharedPreferences
import com.renvivex.picbook.base.BaseModuleConfig

class ConfigServerInfo {
    companion object {
        private const val H5_URL = "h5_url"
        private const val USER_PROTOCOL_URL = "user_protocol_url"
        private const val SERVER_IP = "server_ip"
        private const val FILE_NAME = "config-server-info"
        private const val VALUE_H5_DEV_URL = "https://dev.picbook.example/magi-mobile/pic-book-app"
        private const val VALUE_H5_DEMO_URL = "https://test.picbook.example/magi-mobile/pic-book-app"
        private const val VALUE_H5_PRO_URL = "https://picbook.example/magi-mobile/pic-book-app"
        private const val VALUE_SERVER_IP_DEV_URL = "dev.picbook.example"
        private const val VALUE_SERVER_IP_DEMO_URL = "test.picbook.example"
        private const val VALUE_SERVER_IP_PRO_URL = "picbook.example"

        private var INSTANCE: ConfigServerInfo? = null

        // Read from the stored server IP on every access, so setServerIP takes effect at once
        val SERVER_ADDRESS get() = "https://" + getInstance().getServerIP() + "/api/picbook/main/"

        fun getInstance(): ConfigServerInfo {
            if (INSTANCE == null) {
                INSTANCE = ConfigServerInfo()
            }
            return INSTANCE!!
        }

        val holder: ConfigServerInfo get() = getInstance()
    }

    private val mSpf: SharedPreferences = BaseModuleConfig.getInstance().context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    var userProtocolUrl: String?
        set(url) {
            mSpf.edit().putString(USER_PROTOCOL_URL, url).apply()
        }
        get() {
            // Defaults to an empty string, because this URL has no flavor-based fallback.
            return mSpf.getString(USER_PROTOCOL_URL, "")
        }

    var h5Url: String?
        set(url) {
            mSpf.edit().putString(H5_URL, url).apply()
        }
        get() {
        val defUrl = when(BaseModuleConfig.flavor) {
            "dev" -> VALUE_H5_DEV_URL
            "demo" -> VALUE_H5_DEMO_URL
            else -> VALUE_H5_PRO_URL
        }
        // A stored URL takes precedence. The flavor default is used only when the key is absent.
        return mSpf.getString(H5_URL, defUrl)
        }

    fun setServerIP(ip: String) {
        mSpf.edit().putString(SERVER_IP, ip).apply()
    }

    fun getServerIP(): String? {
        val defUrl = when(BaseModuleConfig.flavor) {
            "dev" -> VALUE_SERVER_IP_DEV_URL
            "demo" -> VALUE_SERVER_IP_DEMO_URL
            else -> VALUE_SERVER_IP_PRO_URL
        }
        // With flavor "demo" and nothing stored, this returns the test host, so SERVER_ADDRESS
        // becomes that host followed by /api/picbook/main/. Once setServerIP stores a value, that
        // value is used whatever the flavor.
        return mSpf.getString(SERVER_IP, defUrl)
    }
}
