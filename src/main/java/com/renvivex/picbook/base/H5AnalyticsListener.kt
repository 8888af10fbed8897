/*
 * Forwards analytics events raised by H5 pages to AnalyticsHelper, with or without a parameter
 * map.
 */
package com.renvivex.picbook.base

import com.renvivex.mobile.h5.listener.IH5FridayListener
import com.renvivex.picbook.base.analytics.AnalyticsHelper

class H5AnalyticsListener : IH5FridayListener {

    override fun onH5Event(eventKey: String) {
        AnalyticsHelper.onEvent(eventKey)
    }

    override fun onH5Event(eventKey: String, parameters: MutableMap<String, Any>) {
        AnalyticsHelper.onEvent(eventKey, parameters)
    }
}
