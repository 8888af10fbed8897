/*
 * Event callback with two overloads: one takes only a key, the other adds a mutable map.
 */
package com.renvivex.mobile.h5.callback

/**
 * H5 事件回调
 */
interface H5EventCallback {
    fun onH5Event(eventKey: String)
    fun onH5Event(eventKey: String, map: MutableMap<String, Any>)
}
