package com.renvivex.picbook.base.friday

/**
 * Tells FridayEventHelper whether the Friday SDK is ready; until then events wait 10 s.
 */
interface FridayInitListener {
    fun isInitialized(): Boolean
}
