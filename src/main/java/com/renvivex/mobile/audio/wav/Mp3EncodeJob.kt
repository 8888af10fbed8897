/*
 * Encodes one buffer of little-endian 16-bit PCM as a single channel through SimpleLame. It
 * returns a new array holding only the encoded bytes, and it can run as a Callable.
 */
package com.renvivex.mobile.audio.wav

import com.renvivex.mobile.audio.SimpleLame
import java.nio.ByteOrder
import java.nio.ByteBuffer
import java.util.concurrent.Callable

class Mp3EncodeJob(buffer: ByteArray) : Callable<ByteArray?> {

    private val sourceData: ByteArray = buffer

    /**
     * Fixed 7200-byte output area, reused if encode() runs again on the same job.
     */
    private var mp3Buffer = ByteArray(7200)

    override fun call(): ByteArray? {
        return encode()
    }

    fun encode(): ByteArray? {
        val leftBuffer = ShortArray(sourceData.size / 2)
        // The empty right channel means the data is passed as mono.
        val rightBuffer = ShortArray(0)
        // One sample per two bytes. For example, 3200 bytes give 1600 samples, and an odd trailing
        // byte is dropped.
        val samplesPerChannel = sourceData.size * 8 / 16
        //转成16位list
        ByteBuffer.wrap(sourceData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(leftBuffer)

        val encodedSize = SimpleLame.encode(leftBuffer, rightBuffer, samplesPerChannel, mp3Buffer)
        // A negative encoder result yields null; otherwise only the first encodedSize bytes are copied
        // out.
        return if (encodedSize >= 0) {
            val content = ByteArray(encodedSize)
            System.arraycopy(mp3Buffer, 0, content, 0, encodedSize)
            content
        } else {
            null
        }
    }
}
