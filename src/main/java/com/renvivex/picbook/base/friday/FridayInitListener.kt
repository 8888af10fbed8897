/*
 * A single query that reports whether an initialization has completed.
 */
package com.renvivex.picbook.base.friday

interface FridayInitListener {
    fun isInitialized(): Boolean
}
