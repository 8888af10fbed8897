package com.renvivex.mobile.audio.handler

import com.renvivex.mobile.audio.AudioGatherConfig
import org.json.JSONObject

class RBHandlerManager {

    private var mFirstNode: AudioRBGather? = null
    private var mEncodeNode: EncodeRBHandler? = null
    private var mSaveNode: SaveRBHandler? = null
    private var mBase64Node: Base64RBHandler? = null
    private var mTransferNode: TransferRBHandler? = null

    var mConfig: AudioGatherConfig? = null
    var mCallback: RBHandlerCallback? = null

    companion object {
        private var sInstance: RBHandlerManager? = null

        fun getInstance(): RBHandlerManager {
            if (sInstance == null) {
                sInstance = RBHandlerManager()
            }
            return sInstance!!
        }
    }

    fun active(config: AudioGatherConfig) {
        this.mConfig = config
        initChain()
    }

    fun setRBHandlerCallback(callback: RBHandlerCallback) {
        this.mCallback = callback
    }

    fun start() {
        mFirstNode?.start()
    }

    /**
     * A null config is ignored and the existing chain is kept. Otherwise the chain is stopped and
     * rebuilt.
     */
    fun update(config: AudioGatherConfig?) {
        if (config == null) {
            return
        }
        this.mConfig = config
        stop()
        initChain()
    }

    fun stop() {
        mFirstNode?.stop()
    }

    fun setSaveRootPath(path: String) {
        mSaveNode?.setSavePath(path)
    }

    /**
     * EncodeRBHandler reads mConfig in its constructor, so the chain is only built once a config
     * is set. Each call makes new nodes linked gather, then encode, then base64, then transfer.
     */
    private fun initChain() {
        if (mConfig == null) return

        mFirstNode = AudioRBGather(this)
        mEncodeNode = EncodeRBHandler(this)
        mBase64Node = Base64RBHandler(this)
        mTransferNode = TransferRBHandler(this)

        mFirstNode!!.nextRBHandler = mEncodeNode
        mEncodeNode!!.nextRBHandler = mBase64Node
        mBase64Node!!.nextRBHandler = mTransferNode

    }

    /**
     * Every node is released, then the callback is dropped.
     */
    fun release() {
        mFirstNode?.release()
        mEncodeNode?.release()
        mSaveNode?.release()
        mBase64Node?.release()
        mTransferNode?.release()
        this.mCallback = null
    }

    interface RBHandlerCallback {
        fun handleTransferBuffer(jsonObject: JSONObject)
    }

}
