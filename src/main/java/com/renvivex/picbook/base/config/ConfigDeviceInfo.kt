/*
 * Derives a device identifier by hashing whichever of the telephony device ID, the Android ID and
 * a network MAC address can be read, and keeps it in a private SharedPreferences file next to a
 * Boolean flag. setUniqueDeviceId computes and saves the hash once per instance, guarded by an
 * in-memory flag. getUniqueDeviceId reads the saved value and computes a fresh hash when it is
 * blank. The MAC comes from the NetworkInterface API first, and from the wlan0 sysfs address file
 * if that yields nothing.
 */
package com.renvivex.picbook.base.config

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import android.telephony.TelephonyManager
import com.renvivex.mobile.util.MD5Utils
import com.renvivex.mobile.util.StringUtil
import com.renvivex.picbook.base.BaseModuleConfig
import com.renvivex.picbook.base.util.PermissionHelper
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.net.NetworkInterface
import java.net.SocketException

class ConfigDeviceInfo {
    companion object {
        private const val FILE_NAME = "config-device-info"
        private const val UNIQUE_DEVICE_ID = "unique-device-Id"
        private const val KEY_CLOSE_HTTPS_VERIFY = "baidu-sdk-use"

        private var INSTANCE: ConfigDeviceInfo? = null

        fun getInstance(): ConfigDeviceInfo {
            if (INSTANCE == null) {
                INSTANCE = ConfigDeviceInfo()
            }
            return INSTANCE!!
        }

        val holder: ConfigDeviceInfo get() = getInstance()
    }

    /**
     * Lasts only as long as this object, so a new process recomputes the ID and overwrites the
     * stored one on its first setUniqueDeviceId call.
     */
    private var mIsSetId = false

    private val mSpf: SharedPreferences = BaseModuleConfig.getInstance().context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun setUniqueDeviceId() {
        if (mIsSetId) {
            return
        }

        val id = generateUniqueDeviceId()
        mSpf.edit().putString(UNIQUE_DEVICE_ID, id).apply()
        mIsSetId = true
    }

    fun getUniqueDeviceId(): String? {
        val id = mSpf.getString(UNIQUE_DEVICE_ID, "")
        // A blank or missing stored value leads to a fresh hash that is returned without being
        // written, so every such call recomputes it.
        if (StringUtil.isBlank(id)) {
            return generateUniqueDeviceId()
        }
        return id
    }

    fun getCloseHttpsVerify(): Boolean {
        return mSpf.getBoolean(KEY_CLOSE_HTTPS_VERIFY, false)
    }

    fun setCloseHttpsVerify(value: Boolean) {
        mSpf.edit().putBoolean(KEY_CLOSE_HTTPS_VERIFY, value).apply()
    }

    /**
     * Shares its stored key, and its false default, with getCloseHttpsVerify and
     * setCloseHttpsVerify.
     */
    var isBaiduSdkUse: Boolean
        get() = getCloseHttpsVerify()
        set(value) = setCloseHttpsVerify(value)

    /**
     * 生成唯一的设备ID.
     *
     * 获取所有可能的参数，拼装成字符串，然后生成MD5.
     *
     * 需要权限 Manifest.permission.READ_PHONE_STATE
     * 才能使用 TelephonyManager 获取 imei 码
     */
    @SuppressLint("MissingPermission")
    private fun generateUniqueDeviceId(): String {
        val context = BaseModuleConfig.getInstance().context

        var deviceId: String? = ""
        var androidId: String? = ""
        var localMac = ""

        // 获取设备的imei码
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        if (telephonyManager != null && PermissionHelper.isPermissionGranted(Manifest.permission.READ_PHONE_STATE)) {
            deviceId = telephonyManager.deviceId
        }

        // 获取AndroidId
        val cr = context.contentResolver
        if (cr != null) {
            androidId = Settings.Secure.getString(cr, Settings.Secure.ANDROID_ID)
        }

        // 获取设备的mac地址
        val apiMac = getLocalMacByApi()
        // Colons are stripped from either source, so 0A:1B:2C:3D:4E:5F contributes 0A1B2C3D4E5F.
        localMac = if (apiMac.isNotBlank()) apiMac.replace(":", "") else getLocalMacByCommand().replace(":", "")

        // Skips blank parts and joins the rest with no separators in the order device ID, Android
        // ID, MAC, so the hash changes whenever a source becomes readable or unreadable.
        val sb = StringBuilder()
        if (!StringUtil.isBlank(deviceId)) {
            sb.append(deviceId)
        }
        if (!StringUtil.isBlank(androidId)) {
            sb.append(androidId)
        }
        if (!StringUtil.isBlank(localMac)) {
            sb.append(localMac)
        }

        return MD5Utils.toMd5(sb.toString())
    }

    private fun getLocalMacByApi(): String {
        val buf = StringBuffer()
        try {
            // Tries eth1 before wlan0. If neither interface exists or it has no hardware address,
            // this returns an empty string and the caller falls back to the sysfs file.
            var networkInterface = NetworkInterface.getByName("eth1")
            if (networkInterface == null) {
                networkInterface = NetworkInterface.getByName("wlan0")
            }
            if (networkInterface == null) {
                return ""
            }
            val mac = networkInterface.hardwareAddress ?: return ""
            // Each byte becomes two uppercase hex digits and a colon, so bytes 0x0A and 0x1B give
            // 0A:1B: before the trailing colon is removed.
            for (s in mac) {
                buf.append(String.format("%02X:", s))
            }
            if (buf.length > 0) {
                buf.deleteCharAt(buf.length - 1)
            }
            return buf.toString()
        } catch (e: SocketException) {
            e.printStackTrace()
        }

        return ""
    }

    private fun getLocalMacByCommand(): String {
        try {
            // Reads only the first line. A missing line or an IOException yields an empty string,
            // and trim drops surrounding spaces and control characters.
            val process = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address")
            val lin = LineNumberReader(InputStreamReader(process.inputStream))
            var mac = lin.readLine()
            lin.close()
            process.destroy()
            mac = mac?:return ""
            return mac.trim { it <= ' ' }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return ""
    }


}
