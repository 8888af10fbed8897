/*
 * Records 16-bit PCM from the microphone and cuts it into slices for the handler chain. The
 * constructor builds the AudioRecord from manager.mConfig. start() begins recording and runs a
 * reader thread that fills a ByteBuffer and forwards each full slice to nextRBHandler. stop()
 * clears a volatile flag, and the reader then sends its last slice with isEnd set.
 */
package com.renvivex.mobile.audio.handler

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.renvivex.mobile.audio.AudioGatherConfig
import org.json.JSONException
import java.io.IOException
import java.nio.ByteBuffer

class AudioRBGather(manager: RBHandlerManager) : AbstractRBHandler(manager) {

    private lateinit var collectByteArray: ByteArray
    private var audioRecord: AudioRecord? = null
    private lateinit var collectByteBuffer: ByteBuffer //采样数据中转byteBuffer
    private var sliceSize: Int = 0 //采集到文件buffer切片大小
    private var minBufferSize: Int = 0 //最小buffer大小
    /**
     * Written by stop() on the caller's thread and read by the reader loop, hence volatile.
     */
    @Volatile
    private var isRecording = true //正在录音标志
    private lateinit var fileName: String //文件名
    private var pcmBitps: Int = 0 //pcm码率
    private var readerThread: Thread? = null //读取线程


    init {
        // Throws a NullPointerException if the manager has no config.
        createAudioRecorder(manager.mConfig!!)
    }


    private fun createAudioRecorder(audioGatherConfig: AudioGatherConfig) {
        fileName = audioGatherConfig.fileName
        sliceSize = audioGatherConfig.sliceSize
        val channel = if (audioGatherConfig.numOfChannel == 2) {
            AudioFormat.CHANNEL_IN_STEREO
        } else AudioFormat.CHANNEL_IN_MONO
        minBufferSize = AudioRecord.getMinBufferSize(
            audioGatherConfig.sampleRate,
            channel,
            AudioFormat.ENCODING_PCM_16BIT
        )
        // Raised to at least minBufferSize, so one read of collectByteArray always fits into an
        // emptied slice buffer.
        if (minBufferSize > sliceSize) {
            sliceSize = minBufferSize
        }
        // Bits per second. For example, 16000 Hz mono gives 16000*16*1 = 256000.
        pcmBitps =
            audioGatherConfig.sampleRate * 16 * audioGatherConfig.numOfChannel //pcm码率（bp/s）

        if (audioRecord != null && audioRecord!!.state == AudioRecord.STATE_INITIALIZED) {
            audioRecord!!.release()
        }
        audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            audioGatherConfig.sampleRate,
            channel,
            AudioFormat.ENCODING_PCM_16BIT,
            sliceSize
        )
    }

    override fun start() {
        // A second start() during recording returns here and does not spawn another reader thread.
        if (audioRecord!!.recordingState == AudioRecord.RECORDSTATE_RECORDING) {
            return
        }
        audioRecord!!.startRecording()
        isRecording = true
        collectByteArray = ByteArray(minBufferSize)
        collectByteBuffer = ByteBuffer.allocate(sliceSize)
        readerThread = Thread(Runnable {
            pickBuffer()
        })
        readerThread!!.start()
    }

    override fun stop() {
        isRecording = false
        if (audioRecord!!.state == AudioRecord.STATE_INITIALIZED) {
            audioRecord!!.stop()
        }
        // The reader thread sends the last slice and must be done with the recorder before it is released.
        readerThread?.join()
        release()
    }


    override fun release() {
        audioRecord!!.release()
    }

    private fun pickBuffer() {
        while (isRecording) {
            val read =
                audioRecord!!.read(collectByteArray, 0, collectByteArray.size)
            if (read > 0) {
                val capacity = collectByteBuffer.capacity()
                val remaining = capacity - collectByteBuffer.position()
                // When a read would fill the slice exactly or overflow it, the pending bytes go
                // out first and this read starts the next slice.
                if (remaining > read) {
                    collectByteBuffer.put(collectByteArray, 0, read)
                } else {
                    pushBuffer(false)
                    collectByteBuffer.put(collectByteArray, 0, read)
                }
            }
        }
        // After the loop ends, the bytes still pending go out with isEnd = true.
        if (!isRecording) {
            pushBuffer(true)
        }
    }


    private fun pushBuffer(isEnd: Boolean) {
        // An empty slice is never sent, so an end with nothing pending sends no isEnd = true
        // buffer.
        if (collectByteBuffer.position() <= 0) {
            return
        }
        try {
            //数据时长（毫秒）
            val duration = collectByteBuffer.position() * 8 / (pcmBitps * 1.0f) * 1000
            // The bytes are copied out before clear(), so the buffer can be refilled while the
            // copy travels downstream.
            collectByteBuffer.flip()
            val buffer = ByteArray(collectByteBuffer.remaining())
            collectByteBuffer[buffer]
            collectByteBuffer.clear()
            handleBuffer(buffer, duration.toInt(), isEnd)
        } catch (e: Exception) {
            isRecording = false
            audioRecord!!.stop()
        }
    }

    @Throws(IOException::class, JSONException::class)
    override fun handleBuffer(buffer: ByteArray, duration: Int, isEnd: Boolean) {
        nextRBHandler?.handleBuffer(buffer, duration, isEnd)
    }
}
