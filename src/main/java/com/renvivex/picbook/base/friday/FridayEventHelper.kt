/*
 * Wraps the FridayAgent analytics SDK. init configures FridaySettings with app and device
 * properties, starts the agent and records the SDK's device id as a global property. Each onEvent
 * variant builds a property map from key/value pairs. sendFridayEvent then merges in the global
 * properties (the device id and any tid) and passes the map to FridayAgent.onEventMap. While no
 * listener reports the SDK initialized, sending is deferred on the calling thread's Looper, and
 * when BaseModuleConfig.inner is true each send flushes at once. Each public send method logs
 * exceptions raised during its own call rather than throwing them.
 */
package com.renvivex.picbook.base.friday

import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.renvivex.core.FridaySettings
import com.renvivex.core.FridayAgent
import com.renvivex.core.util.DeviceIdentifier
import com.renvivex.picbook.base.BaseModuleConfig
import com.renvivex.picbook.base.util.ChannelUtil

object FridayEventHelper {
    private const val KEY_DEVICE_ID = "device_id"
    private const val KEY_APP_VERSION = "app_version"
    private const val KEY_CHANNEL = "channel"
    private const val KEY_APP_KEY = "app_key"
    private const val KEY_OPERATOR = "operator"
    private const val KEY_OS = "os"
    private const val KEY_OS_VERSION = "os_version"
    private const val KEY_MODEL = "model"
    private const val KEY_DPI = "dpi"
    private const val KEY_TID = "\$tid"
    private const val TAG = "FridayEventHelper"

    /**
     * Merged into every event map. Because putAll runs after the caller's entries, a global key
     * such as device_id overwrites an event property of the same name.
     */
    private val globalEventProps = mutableMapOf<String, Any>()

    private var fridayInitListener: FridayInitListener? = null

    /**
     * Call this before sending any event. The device id is the SDK's own, and device_id is read
     * only after FridayAgent.init. Reports are batched every 45 000 ms.
     */
    fun init(context: Context, appKey: String) {
        FridaySettings.setAppKey(appKey)
        FridaySettings.setReportIntervalMillis(45 * 1000L)
        FridaySettings.putUserProperty(KEY_APP_VERSION, BaseModuleConfig.versionName)
        FridaySettings.putUserProperty(KEY_CHANNEL, ChannelUtil.getChannel(context))
        FridaySettings.putUserProperty(KEY_APP_KEY, appKey)
        FridaySettings.putUserProperty(KEY_OPERATOR, DeviceIdentifier.getOperator(context))
        FridaySettings.putUserProperty(KEY_OS, "Android")
        FridaySettings.putUserProperty(KEY_OS_VERSION, Build.VERSION.RELEASE)
        FridaySettings.putUserProperty(KEY_DPI, DeviceIdentifier.getDpi(context))
        FridaySettings.putUserProperty(KEY_MODEL, Build.MODEL)
        FridaySettings.setCrashEnabled(true)
        FridaySettings.setAnrEnabled(true)
        FridayAgent.init(context)
        globalEventProps[KEY_DEVICE_ID] = FridaySettings.getDeviceId()
    }

    fun setFridayInitListener(listener: FridayInitListener) {
        fridayInitListener = listener
    }

    fun onEvent(eventKey: String) {
        try {
            sendFridayEvent(eventKey, HashMap<String, Any>())
        } catch (e: Exception) {
            Log.d(TAG, TAG, e)
        }
    }

    /**
     * eventPro is read as [key, value]. An array shorter than two throws
     * ArrayIndexOutOfBoundsException, which is caught and logged, so the event is dropped.
     */
    fun onEventWithProp(eventKey: String, eventPro: Array<String>) {
        try {
            val map = HashMap<String, Any>()
            map[eventPro[0]] = eventPro[1]
            sendFridayEvent(eventKey, map)
        } catch (e: Exception) {
            Log.d(TAG, TAG, e)
        }
    }

    fun onEventWithTwoProps(eventKey: String, eventPro1: Array<String>, eventPro2: Array<String>) {
        try {
            val map = HashMap<String, Any>()
            map[eventPro1[0]] = eventPro1[1]
            map[eventPro2[0]] = eventPro2[1]
            sendFridayEvent(eventKey, map)
        } catch (e: Exception) {
            Log.d(TAG, TAG, e)
        }
    }

    fun onEventWithThreeProps(
        eventKey: String,
        eventPro1: Array<String>,
        eventPro2: Array<String>,
        eventPro3: Array<String>
    ) {
        try {
            val map = HashMap<String, Any>()
            map[eventPro1[0]] = eventPro1[1]
            map[eventPro2[0]] = eventPro2[1]
            map[eventPro3[0]] = eventPro3[1]
            sendFridayEvent(eventKey, map)
        } catch (e: Exception) {
            Log.d(TAG, TAG, e)
        }
    }

    fun onEventWithMap(eventKey: String, map: MutableMap<String, Any>?) {
        try {
            // A caller's own map is passed through and then mutated by addGlobalEventProperties,
            // so after the call the caller's map also holds device_id and any $tid.
            sendFridayEvent(eventKey, if (map == null) HashMap<String, Any>() else map)
        } catch (e: Exception) {
            Log.d(TAG, TAG, e)
        }
    }

    // Until the SDK reports itself initialized, the event is retried once after 10 seconds.
    private fun sendFridayEvent(eventKey: String, map: MutableMap<String, Any>) {
        if (fridayInitListener == null || !fridayInitListener!!.isInitialized()) {
            // Looper.myLooper() returns the calling thread's looper. On a thread without one it
            // returns null, the Handler constructor throws, and the public caller's catch logs it.
            val handle = Handler(Looper.myLooper())
            // The delayed runnable sends without checking initialization again. Global properties
            // are added when it runs, so a tid set or cleared during the delay is the one that
            // goes out.
            handle.postDelayed(object : Runnable {
                override fun run() {
                    addGlobalEventProperties(map)
                    FridayAgent.onEventMap(eventKey, map)
                    flushIfFridayTest()
                }
            }, (10 * 1000).toLong())
        } else {
            addGlobalEventProperties(map)
            FridayAgent.onEventMap(eventKey, map)
            flushIfFridayTest()
        }
    }

    private fun addGlobalEventProperties(map: MutableMap<String, Any>) {
        map.putAll(globalEventProps)
    }

    private fun flushIfFridayTest() {
        if (isOpenFridayTest) {
            FridayAgent.flushNow()
        }
    }

    private val isOpenFridayTest: Boolean
        get() = BaseModuleConfig.inner

    fun setTid(tid: String) {
        globalEventProps[KEY_TID] = tid
    }

    fun clearTid() {
        // Keeps the $tid key with an empty value rather than removing it, so events sent
        // afterwards still carry $tid.
        globalEventProps[KEY_TID] = ""
    }
}
