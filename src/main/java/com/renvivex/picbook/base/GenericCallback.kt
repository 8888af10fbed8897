/*
 * Opens a web page that H5 code asks for in PicBookWebActivity, passing the URL, full-screen flag
 * and bar color unchanged.
 */
package com.renvivex.picbook.base

import android.content.Context
import com.renvivex.mobile.h5.callback.H5OpenWebCallback

class GenericCallback : H5OpenWebCallback {

    override fun onOpenNewWeb(context: Context, url: String, isFull: Boolean, barColor: String) {
        PicBookWebActivity.start(context, url, isFull, barColor)
    }
}
