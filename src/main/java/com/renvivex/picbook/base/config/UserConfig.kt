/*
 * Stores a user id string in its own private SharedPreferences file behind one lazily created
 * shared instance. Reads and writes go straight to the file, and clear() wipes every key in it.
 */
package com.renvivex.picbook.base.config

import android.content.Context
import android.content.SharedPreferences
import com.renvivex.picbook.base.BaseModuleConfig

class UserConfig {
    companion object {
        private var instance: UserConfig? = null
        fun getInstance(): UserConfig {
            if (instance == null) {
                instance = UserConfig()
            }
            return instance!!
        }

        private const val PREF_FILE = "config-x-info"
        private const val KEY_USER_ID = "x-Id"
    }

    private val prefs: SharedPreferences

    var userId: String?
        get() {
            // An id that was never stored reads back as the empty string, not null.
            return prefs.getString(KEY_USER_ID, "")
        }
        set(userId) {
            prefs.edit().putString(KEY_USER_ID, userId).apply()
        }

    init {
        prefs = BaseModuleConfig.getInstance().context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
    }

    fun clear() {
        prefs.edit().clear().apply()
    }
}
