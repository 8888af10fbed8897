/*
 * Writes each audio buffer to a timestamped file under the save directory, then forwards it to the
 * next handler. setSavePath opens the first file; a buffer flagged as the end makes stop() flush
 * and close it, and the next buffer opens a fresh file.
 */
package com.renvivex.mobile.audio.handler

import java.io.BufferedOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.FileOutputStream

class SaveRBHandler(manager: RBHandlerManager) : AbstractRBHandler(manager){
    private var savePath: String? = null

    private var mFileOutputStream: FileOutputStream? = null
    private var mBufferOutputStream: BufferedOutputStream? = null
    private var mDataOutputStream: DataOutputStream? = null

    /**
     * Read once at construction, so the `!!` throws if the manager has no config by then.
     */
    private var config = manager.mConfig!!

    private fun initOutputInfo() {
        val outputPath = savePath + File.separator + System.currentTimeMillis() + "-" + config.fileName
        val file = File(outputPath)
        if (!file.exists()) {
            file.parentFile.mkdirs()
            file.createNewFile()
        } else {
            file.delete()
        }
        mFileOutputStream = FileOutputStream(outputPath)
        mBufferOutputStream = BufferedOutputStream(mFileOutputStream)
        mDataOutputStream = DataOutputStream(mBufferOutputStream)
    }

    override fun handleBuffer(buffer: ByteArray, duration: Int, isEnd: Boolean) {
        run {
            if (mDataOutputStream == null) {
                initOutputInfo()
            }
            // Written before forwarding, so the file holds the bytes even if a later handler
            // fails.
            mDataOutputStream!!.write(buffer)
            nextRBHandler?.handleBuffer(buffer, duration, isEnd)
        }
        if (isEnd) {
            stop()
        }
    }

    override fun stop() {
        try {
            mDataOutputStream!!.flush()
            mDataOutputStream!!.close()
            // Cleared so the next handleBuffer opens a new file instead of writing to a closed
            // stream.
            mDataOutputStream = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setSavePath(path : String) {
        savePath = path
        initOutputInfo()
    }
}
