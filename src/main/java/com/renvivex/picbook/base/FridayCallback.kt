/*
 * Passes each H5 page event, with or without its parameter map, straight on to FridayEventHelper
 * without filtering or changing it.
 */
package com.renvivex.picbook.base

import com.renvivex.mobile.h5.callback.H5EventCallback
import com.renvivex.picbook.base.friday.FridayEventHelper

class FridayCallback : H5EventCallback {

    override fun onH5Event(eventKey: String) {
        FridayEventHelper.onEvent(eventKey)
    }

    override fun onH5Event(eventKey: String, map: MutableMap<String, Any>) {
        FridayEventHelper.onEventWithMap(eventKey, map)
    }
}
