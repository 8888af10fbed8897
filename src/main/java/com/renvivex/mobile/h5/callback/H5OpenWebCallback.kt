/*
 * Single callback that asks the implementer to open a URL, with a full-screen flag and a color.
 */
package com.renvivex.mobile.h5.callback

import android.content.Context

/**
 * 打开新页面
 */
interface H5OpenWebCallback {
    fun onOpenNewWeb(context: Context, url: String, isFull: Boolean, color: String)
}
