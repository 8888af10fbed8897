/*
 * Base of a handler chain: each handler gets a byte buffer with its duration in milliseconds and
 * an end flag, and may pass it to nextRBHandler.
 */
package com.renvivex.mobile.audio.handler

import org.json.JSONException
import java.io.IOException

/**
 * 抽象处理器
 */
abstract class AbstractRBHandler(var manager: RBHandlerManager) {
    var nextRBHandler: AbstractRBHandler? = null

    //处理业务
    @Throws(IOException::class, JSONException::class)
    abstract fun handleBuffer(buffer: ByteArray, duration: Int, isEnd: Boolean)

    //停止获取或解析
    abstract fun stop()

    //开始获取和解析
    open fun start() {

    }

    //资源释放
    open fun release() {

    }
}
