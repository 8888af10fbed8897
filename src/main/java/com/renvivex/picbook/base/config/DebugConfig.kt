/*
 * Holds two debug settings, the integer fingerValue and the boolean isConvenience, in a private
 * SharedPreferences file behind one lazily created shared instance. Each get reads the file and
 * each set writes to it, so the object caches nothing.
 */
package com.renvivex.picbook.base.config

import android.content.Context
import android.content.SharedPreferences
import com.renvivex.picbook.base.BaseModuleConfig

class DebugConfig {
    companion object {
        private var instance: DebugConfig? = null
        /**
         * Builds the instance on first call, so BaseModuleConfig's context must already be set
         * then, because the constructor opens the preferences file with it.
         */
        fun getInstance(): DebugConfig {
            if (instance == null) {
                instance = DebugConfig()
            }
            return instance!!
        }

        private const val PREF_FILE = "config-debug-info"
        private const val KEY_FINGER_VALUE = "finger_value"
        private const val DEFAULT_FINGER_VALUE = 2
        private const val KEY_CONVENIENCE = "convenience"
    }

    private val prefs: SharedPreferences

    var fingerValue: Int
        get() = prefs.getInt(KEY_FINGER_VALUE, DEFAULT_FINGER_VALUE)
        set(value) {
            // apply() writes to disk asynchronously, but the in-memory preferences hold the new
            // value at once, so the next get sees it.
            prefs.edit().putInt(KEY_FINGER_VALUE, value).apply()
        }

    var isConvenience: Boolean
        get() = prefs.getBoolean(KEY_CONVENIENCE, false)
        set(boolean) {
            prefs.edit().putBoolean(KEY_CONVENIENCE, boolean).apply()
        }

    init {
        prefs =
            BaseModuleConfig.getInstance().context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
    }


}
