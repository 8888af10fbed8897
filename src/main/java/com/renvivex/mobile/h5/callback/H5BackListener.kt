/*
 * Declares two back-related callbacks an implementer must supply, with no shared state.
 */
package com.renvivex.mobile.h5.callback

interface H5BackListener {
    fun onWebBackSwitch(needResponse: Boolean)
    fun onBackAction()
}
