/*
 * Base64-encodes each buffer without line breaks and passes it on with the same duration and end
 * flag.
 */
package com.renvivex.mobile.audio.handler

import android.util.Base64
import org.json.JSONException
import java.io.IOException

class Base64RBHandler(manager: RBHandlerManager) : AbstractRBHandler(manager) {


    /**
     * Holds no resources, so there is nothing to stop.
     */
    override fun stop() {
    }

    @Throws(IOException::class, JSONException::class)
    override fun handleBuffer(buffer: ByteArray, duration: Int, isEnd: Boolean) {
        nextRBHandler?.handleBuffer(
            Base64.encode(buffer, Base64.NO_WRAP),
            duration,
            isEnd
        )
    }
}
