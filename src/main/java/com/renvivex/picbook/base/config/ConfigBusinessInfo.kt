/*
 * Keeps two business settings, a textbook unit share ID and an eye-care switch, in a private
 * SharedPreferences file opened from the BaseModuleConfig context when the single lazily created
 * instance is first built. Writes use apply, so they are saved to disk in the background while
 * later reads see the new value at once.
 */
package com.renvivex.picbook.base.config

import android.content.Context
import android.content.SharedPreferences
import com.renvivex.picbook.base.BaseModuleConfig

class ConfigBusinessInfo {
    companion object {
        private const val FILE_NAME = "config-b-info"
        private const val TEXTBOOK_UNIT_SHARE_ID = "textbook-unit-share-Id"
        private const val EYE_CARE_SWITCH = "eye-care-switch"

        private var INSTANCE: ConfigBusinessInfo? = null

        fun getInstance(): ConfigBusinessInfo {
            if (INSTANCE == null) {
                INSTANCE = ConfigBusinessInfo()
            }
            return INSTANCE!!
        }

        @get:JvmName("instanceProp")
        val instance: ConfigBusinessInfo get() = getInstance()
    }

    private val mSpf: SharedPreferences = BaseModuleConfig.getInstance().context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun setTextBookUnitShareID(shareID: String?) {
        mSpf.edit().putString(TEXTBOOK_UNIT_SHARE_ID, shareID).apply()
    }

    fun setTextbookUnitShareId(shareID: String?) = setTextBookUnitShareID(shareID)

    fun getTextBookUnitShareID(): String? {
        // Returns an empty string, not null, when no ID has been stored or after
        // clearTextBookUnitShareID.
        return mSpf.getString(TEXTBOOK_UNIT_SHARE_ID, "")
    }

    fun clearTextBookUnitShareID() {
        mSpf.edit().remove(TEXTBOOK_UNIT_SHARE_ID).apply()
    }

    fun setEyeCareStatus(eyeCare: Boolean) {
        mSpf.edit().putBoolean(EYE_CARE_SWITCH, eyeCare).apply()
    }

    fun getEyeCareStatus(): Boolean {
        // Defaults to true, so eye care stays on until it is switched off, and it is on again
        // after clear removes every key in this file.
        return mSpf.getBoolean(EYE_CARE_SWITCH, true)
    }

    fun clear() {
        mSpf.edit().clear().apply()
    }
}
