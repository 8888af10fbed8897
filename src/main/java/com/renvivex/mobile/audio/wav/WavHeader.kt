/*
 * Builds the 44-byte little-endian PCM WAV header; the RIFF size, 36 + dataLen, counts every byte
 * after that field.
 */
package com.renvivex.mobile.audio.wav

import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 44 字节的 PCM WAV 文件头; 流式录音时 dataLen 为 0
 */
class WavHeader(private val dataLen: Int, private val rate: Int, private val ch: Short, private val bits: Short) {

    fun toBytes(): ByteArray {
        // Bytes per sample frame: 2 channels of 16 bits give 4, so at 16000 Hz the byte rate is
        // 64000.
        val blockAlign = ch * bits / 8
        return ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + dataLen).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(ch).putInt(rate)
            .putInt(rate * blockAlign).putShort(blockAlign.toShort()).putShort(bits)
            .put("data".toByteArray()).putInt(dataLen)
            .array()
    }
}
