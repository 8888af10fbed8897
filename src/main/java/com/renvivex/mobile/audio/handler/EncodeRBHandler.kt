package com.renvivex.mobile.audio.handler

import com.renvivex.mobile.audio.SimpleLame
import com.renvivex.mobile.audio.wav.Mp3EncodeJob
import com.renvivex.mobile.audio.wav.WavHeader
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask

class EncodeRBHandler(manager: RBHandlerManager)
    : AbstractRBHandler(manager) {

    companion object {
        private const val FILE_TYPE_WAV = "wav"
        private const val FILE_TYPE_MP3 = "mp3"
    }

    /**
     * A single thread runs the encode jobs one at a time in submission order. Each done() runs on
     * that thread, so the cache fields below are only changed from one thread.
     */
    private val mThreadPool: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    private var mHasAddHeader = false
    private var mCacheBufferTotalSize = 0
    private var mCacheBufferDuration = 0
    private var mCacheBufferList = mutableListOf<ByteArray>()
    private var mBufferSize = 0

    init {
        mBufferSize = manager.mConfig!!.sliceSize
        if (manager.mConfig!!.audioFileType.equals(FILE_TYPE_MP3, true)) {
            SimpleLame.init(
                manager.mConfig!!.sampleRate,
                manager.mConfig!!.numOfChannel,
                manager.mConfig!!.sampleRate,
                32
            )
        }
    }


    override fun handleBuffer(buffer: ByteArray, duration: Int, isEnd: Boolean) {
        val config = manager.mConfig!!
        if (config.audioFileType.equals(FILE_TYPE_MP3, true)) {
            handleMp3Buffer(buffer, duration, isEnd)
        } else if (config.audioFileType.equals(FILE_TYPE_WAV, true)) {
            handleWavBuffer(buffer, duration, isEnd)
        }
    }

    private fun handleWavBuffer(buffer: ByteArray, duration: Int, isEnd: Boolean) {
        if (mHasAddHeader) {
            nextRBHandler?.handleBuffer(buffer, duration, isEnd)
        } else {
            // Only the first buffer of a recording gets a WAV header. stop() and release() clear
            // this flag, so the next recording starts with a header again.
            mHasAddHeader = true
            val head = addWavHeader(buffer)
            nextRBHandler?.handleBuffer(head, duration, isEnd)
        }
    }

    private fun addWavHeader(buffer: ByteArray): ByteArray{
        val header = WavHeader(
            0,
            manager.mConfig!!.sampleRate,
            manager.mConfig!!.numOfChannel.toShort(),
            16
        ).toBytes()
        val totalAudioData = ByteArray(header.size + buffer.size)
        header.copyInto(totalAudioData, 0, 0, header.size)
        buffer.copyInto(totalAudioData, header.size, 0, buffer.size)
        return totalAudioData
    }

    private fun handleMp3Buffer(buffer: ByteArray, duration: Int, isEnd: Boolean) {
        val task = Mp3EncodeJob(buffer)
        val futureTask = object : FutureTask<ByteArray>(task) {
            override fun done() {
                val encoded = get()
                // Encoded chunks are gathered until adding one would go past sliceSize. Then the
                // cache is pushed as a non-final slice first. For example, with a slice size of
                // 4096, 3000 bytes cached and a 1500-byte chunk, the 3000 bytes go out and the
                // cache restarts at 1500. A chunk larger than the slice size is cached alone.
                if (mBufferSize - mCacheBufferTotalSize >= encoded.size) {
                    mCacheBufferDuration += duration
                    mCacheBufferTotalSize += encoded.size
                    mCacheBufferList.add(encoded)
                } else {
                    pushCacheList(false)
                    mCacheBufferDuration += duration
                    mCacheBufferTotalSize += encoded.size
                    mCacheBufferList.add(encoded)
                }
                // On the last buffer, the encoder's remaining output is flushed and only the bytes
                // it wrote are appended. Then the final slice is pushed, the encoder is closed and
                // the pool is shut down.
                if (isEnd) {
                    val endBuff = ByteArray(7200)
                    val flushed = SimpleLame.flush(endBuff)
                    if (flushed > 0) {
                        mCacheBufferTotalSize += flushed
                        mCacheBufferList.add(endBuff.copyOfRange(0, flushed))
                    }
                    pushCacheList(true)
                    SimpleLame.close()
                    this@EncodeRBHandler.release()
                }
            }
        }
        mThreadPool.submit(futureTask)
    }

    /**
     * handle next node
     */
    private fun pushCacheList(isEnd: Boolean) {
        // The cached chunks are joined in arrival order. The total size always equals the sum of
        // the chunk sizes, so the array is filled exactly before the cache is reset.
        val cache = ByteArray(mCacheBufferTotalSize)
        var pos = 0
        for (chunk in mCacheBufferList) {
            chunk.copyInto(cache, pos, 0, chunk.size)
            pos += chunk.size
        }
        nextRBHandler?.handleBuffer(cache, mCacheBufferDuration, isEnd)
        mCacheBufferList.clear()
        mCacheBufferDuration = 0
        mCacheBufferTotalSize = 0
    }

    override fun stop() {
        mHasAddHeader = false
    }

    override fun release() {
        mHasAddHeader = false
        mThreadPool.shutdownNow()
    }
}
