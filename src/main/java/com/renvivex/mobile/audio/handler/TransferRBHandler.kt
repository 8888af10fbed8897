/*
 * Hands each audio buffer to the manager's callback as a JSON slice holding the buffer text, its
 * duration and the end flag; buffers are dropped when no callback is set, and stop() has nothing
 * to release.
 */
package com.renvivex.mobile.audio.handler

import org.json.JSONObject
import java.nio.charset.Charset

class TransferRBHandler(manager: RBHandlerManager) : AbstractRBHandler(manager){
    override fun handleBuffer(buffer: ByteArray, duration: Int, isEnd: Boolean) {
        manager.mCallback?.let {
            val slice = JSONObject()
            slice.put(RECORD_BASE_64, String(buffer, Charset.defaultCharset()))
            slice.put(RECORD_DURATION, duration)
            slice.put(RECORD_IS_END, isEnd)
            it.handleTransferBuffer(slice)
        }
    }

    override fun stop() {

    }

    companion object{
        const val RECORD_BASE_64 = "base64"
        const val RECORD_IS_END = "isEnd"
        const val RECORD_DURATION = "duration"
    }
}
