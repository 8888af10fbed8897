package com.renvivex.mobile.ui.util

import android.content.res.Resources

object DimenUtils {

    /**
     * Pixels per dp of the screen; an @3x icon is scaled by baseWidth / 3.
     */
    @JvmStatic
    val baseWidth: Float
        get() = Resources.getSystem().displayMetrics.density
}
