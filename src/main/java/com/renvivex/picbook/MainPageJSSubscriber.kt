/*
 * Answers one web-page bridge command for the main page: when command type 30017 arrives with a
 * ciphertext in its extras, the text is decrypted through BookDataEncryptionSdk. The result code
 * and message are then posted back to the page as a decryptDataCallback bridge call on the web
 * view given at construction.
 */
package com.renvivex.picbook

import android.util.Log
import com.google.gson.JsonParser
import com.renvivex.mobile.util.StringUtil
import com.renvivex.picbook.base.BaseModuleConfig
import com.renvivex.picbook.base.BaseWebView
import com.renvivex.picbook.base.IModuleJSSubscriber
import com.renvivex.picbook.jni.security.BookDataEncryptionSdk
import org.json.JSONObject

open class MainPageJSSubscriber constructor(private val mWebView: BaseWebView) : IModuleJSSubscriber {

    companion object {
        private const val TAG = "main"
    }

    /**
     * A fresh list is built on each call, and 30017 is its only entry.
     */
    override fun getCommandList(): MutableList<Int> {
        val commandList = mutableListOf<Int>()
        // 数据解密命令
        commandList.add(30017)
        return commandList
    }

    /**
     * Blank input, a missing type, other types and missing extras or ciphertext are all ignored
     * with no reply; malformed JSON or a non-object root throws from Gson.
     */
    override fun receivedCommand(commandJson: String) {
        if (StringUtil.isBlank(commandJson)) return
        val commandJosnObj = JsonParser().parse(commandJson).asJsonObject
        if (!commandJosnObj.has("type")) return
        val type = commandJosnObj.get("type").asInt

        // The full command, ciphertext included, is logged only in dev builds.
        if (BaseModuleConfig.isDevBuild()){
            Log.d(TAG, "command : $commandJosnObj")
        }

        if (type == 30017) {
            if (commandJosnObj != null
                    && commandJosnObj.has("extras")) {
                val extras = commandJosnObj.getAsJsonObject("extras")

                if (extras.has("ciphertext")) {
                    val ciphertext = extras.get("ciphertext").asString//密文

                    // The reply is shaped as {"error": result.code, "decryptData":
                    // result.message}; sendBridgeMessage sends the call that sendBridgeCall
                    // builds.
                    val callbackData = JSONObject()
                    val result = BookDataEncryptionSdk.dataDecryption(ciphertext)
                    callbackData.put("error", result.code)
                    callbackData.put("decryptData", result.message)

                    val call = mWebView.sendBridgeCall("decryptDataCallback", callbackData)
                    mWebView.sendBridgeMessage(call)
                }
            }
        }
    }
}
