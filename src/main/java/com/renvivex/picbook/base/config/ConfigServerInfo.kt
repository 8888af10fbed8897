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

        // Evaluated once, when the class is first loaded
        val SERVER_ADDRESS = "https://" + getInstance().getServerIP() + "/api/picbook/main/"

        fun getInstance(): ConfigServerInfo {
            if (INSTANCE == null) {
                INSTANCE = ConfigServerInfo()
            }
            return INSTANCE!!
        }
    }

    private val mSpf: SharedPreferences = BaseModuleConfig.getInstance().context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun setUserProtocolUrl(url: String) {
        mSpf.edit().putString(USER_PROTOCOL_URL, url).apply()
    }

    fun getUserProtocolUrl(): String? {
        return mSpf.getString(USER_PROTOCOL_URL, "")
    }

    fun setH5Url(url: String) {
        mSpf.edit().putString(H5_URL, url).apply()
    }

    fun getH5Url(): String? {
        // "dev" and "demo" each have their own default; any other flavor falls back to production.
        val defUrl = when(BaseModuleConfig.flavor) {
            "dev" -> VALUE_H5_DEV_URL
            "demo" -> VALUE_H5_DEMO_URL
            else -> VALUE_H5_PRO_URL
        }
        // A URL saved through setH5Url() takes precedence over the flavor default.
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
        return mSpf.getString(SERVER_IP, defUrl)
    }
}
