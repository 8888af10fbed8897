/*
 * Bridges commands from an H5 page to native actions. Each numeric command code maps to a lambda
 * in handlerMap, and these lambdas record audio, save, read or delete recording files under
 * saveAudioDir, forward page events to an H5EventCallback, report or clear the cache directory, or
 * close the Activity. Builder constructs the handler first and only then fills in jsBridge, the
 * directories and the callback. This works because the lambdas read those fields only when a
 * command runs. Results go back to the page through jsBridge as app-to-JS events, and recorded
 * slices arriving from RBHandlerManager are forwarded on the UI thread.
 */
package com.renvivex.mobile.h5

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Environment
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renvivex.mobile.audio.AudioGatherConfig
import com.renvivex.mobile.audio.handler.RBHandlerManager
import com.renvivex.mobile.h5.bridge.JSBridge
import com.renvivex.mobile.h5.bridge.JsonCommandHandler
import com.renvivex.mobile.h5.callback.H5EventCallback
import com.renvivex.mobile.util.FileUtil
import com.zhy.m.permission.MPermissions
import org.json.JSONObject
import java.io.File

class PicBookH5Handler(private val context: Context) : JsonCommandHandler() {

    private var jsBridge: JSBridge? = null
    private var cacheDir: String? = null
    private var saveAudioDir: String? = null
    private var h5FridayCallback: H5EventCallback? = null
    /**
     * Receives its save root in init and its config and slice callback from command 30000;
     * commands 30000 and 30001 start and stop it.
     */
    private var recordBufferManager: RBHandlerManager = RBHandlerManager.getInstance()

    /**
     * Only context and bridge are required; directories and callback stay null unless set. With no
     * cacheDir the two cache commands send nothing back, and with no callback page events are
     * dropped.
     */
    class Builder(private var context: Context, private val jsBridge: JSBridge) {

        private var cacheDir: String? = null
        private var saveAudioDir: String? = null
        private var h5FridayCallback: H5EventCallback? = null

        fun setCacheDir(cacheDir: String): Builder {
            this.cacheDir = cacheDir
            return this
        }

        fun setSaveAudioDir(audioDir: String): Builder {
            this.saveAudioDir = audioDir
            return this
        }

        fun setIH5FridayCallback(callback: H5EventCallback): Builder {
            this.h5FridayCallback = callback
            return this
        }

        // The fields are assigned after the constructor has already run initHandler, which is fine
        // because the registered lambdas read them at call time, not at registration.
        fun create(): PicBookH5Handler {
            val handler = PicBookH5Handler(context)
            handler.jsBridge = jsBridge
            handler.cacheDir = cacheDir
            handler.saveAudioDir = saveAudioDir
            handler.h5FridayCallback = h5FridayCallback
            return handler
        }
    }

    companion object {
        const val CHECK_UPGRADE = 30005  // 检查升级
        const val DECODE_TEXTBOOK_UNIT_DATA = 30010    // 解密教材数据文件
        const val DEL_UNLOCK_UNIT_SHARE_ID = 30013    // 清除解锁单元分享的解锁课次的ID
        const val GET_EYE_CARE_STATUS = 30014    // 获取护眼状态
        const val GET_TOKEN = 30015    // 获取 token
        const val GET_UNLOCK_UNIT_SHARE_ID = 30016     // 获取解锁课次ID
        const val LOGIN_ENTRANCE = 30017     // 登录入口
        const val LOGOUT = 30018     // 退出登录
        const val SET_EYE_CARE_STATUS = 30019    // 设置护眼状态

        private const val RECORD_BASE_64 = "base64"
        private const val RECORD_FILE_NAME = "fileName"

        private const val EVENT_NAME = "eventName"
        private const val EVENT_PARAMS = "params"

        private const val TAG = "pic_book_h5"
    }

    /**
     * Registration happens here, so a handler built directly with the constructor answers every
     * command but has no bridge or directories.
     */
    init {
        initHandler()

        val externalStorage = Environment.getExternalStorageDirectory()
        // Recordings are rooted under external storage regardless of saveAudioDir, which in this
        // class is read only by the file commands through audioFilePath.
        recordBufferManager.setSaveRootPath(externalStorage.absolutePath + File.separator + "zwy")
    }

    override fun initHandler() {
        // The lambda argument is the command's JSON and may be null. Without an extras object
        // nothing is configured or started, although the permission request still happens.
        handlerMap[30000] = {
            // 开启录制
            if (!MPermissions.isPermissionGranted(context, Manifest.permission.RECORD_AUDIO)) {
                // From an Activity a denial reaches the page through its requestAudioFailure (code 19).
                if (context is Activity) MPermissions.requestPermissions(context, 19, Manifest.permission.RECORD_AUDIO)
                else notifyRecordPermissionRejected()
            } else {
                if (it != null && it.has("extras")) {
                    val extras = it.getJSONObject("extras")
                    // Gson fills AudioGatherConfig by matching field names and ignores keys it has
                    // no field for.
                    val config = Gson().fromJson(extras.toString(), AudioGatherConfig::class.java)
                    // The config is applied before start so the recording uses it.
                    recordBufferManager.update(config)
                    // The manager comes from getInstance(): the page that starts the recording gets its slices.
                    recordBufferManager.setRBHandlerCallback(object : RBHandlerManager.RBHandlerCallback {
                        override fun handleTransferBuffer(jsonObject: JSONObject) {
                            transferRecordData(jsonObject)
                        }
                    })

                    recordBufferManager.start()
                }
            }
        }

        handlerMap[30001] = {
            // 停止录制
            recordBufferManager.stop()
        }

        handlerMap[30002] = {
            // 保存录制文件
            if (it != null && it.has("extras")) {
                val extras = it.getJSONObject("extras")
                if (extras.has(RECORD_BASE_64) && extras.has(RECORD_FILE_NAME)) {
                    val base64 = extras.getString(RECORD_BASE_64)
                    val fileName = extras.getString(RECORD_FILE_NAME)
                    // A null path means the name resolves outside saveAudioDir, so nothing is
                    // written.
                    val filePath = audioFilePath(fileName)
                    if (filePath != null) {
                        // The file holds the base64 text's bytes, not decoded audio, so command
                        // 30003 can read it back as a string and hand the page the same base64 it
                        // sent.
                        FileUtil.writeBytes(filePath , base64.toByteArray())
                    }
                }
            }
        }

        handlerMap[30003] = {
            // 获取录音文件
            if (it != null && it.has("extras")) {
                val extras = it.getJSONObject("extras")

                if (extras.has(RECORD_FILE_NAME)) {
                    val fileName = extras.getString(RECORD_FILE_NAME)
                    val filePath = audioFilePath(fileName)
                    val file = filePath?.let { path -> File(path) }
                    // A rejected name or a missing file produces no callback at all, so the page
                    // gets silence rather than an error.
                    if (file != null && file.exists()) {
                        val base64 = FileUtil.readString(file)
                        val params =  JSONObject().apply {
                            put(RECORD_BASE_64, base64)
                        }
                        val fileCallback = jsBridge!!.buildAppToJsEvent("picBookGetRecoderFileCallback", params)
                        jsBridge!!.executeAppEventToH5(fileCallback)
                    }
                }
            }
        }

        handlerMap[30004] = {
            // 删除录音文件
            if (it != null && it.has("extras") && it.getJSONObject("extras").has(RECORD_FILE_NAME)) {
                val fileName = it.getJSONObject("extras").getString(RECORD_FILE_NAME)
                val filePath = audioFilePath(fileName)
                if (filePath != null) {
                    FileUtil.deleteTree(filePath)
                }
            }
        }

        handlerMap[30007] = {
            // 关闭当前页面
            if (context is Activity) {
                context.finish()
            }
        }

        handlerMap[30009] = {
            // 将 H5 事件转发给回调
            if (it != null && it.has("extras")) {
                val extras = it.getJSONObject("extras")
                if (extras.has(EVENT_NAME)) {
                    val eventName = extras.getString(EVENT_NAME)
                    if (extras.has(EVENT_PARAMS)) {
                        val params = extras.getJSONObject(EVENT_PARAMS)
                        // Gson turns JSON numbers into Double when the target type is Any, so
                        // params {"page":3} reach the callback as page=3.0.
                        val map: HashMap<String, Any> = Gson().fromJson(params.toString(), object : TypeToken<HashMap<String, Any>>() {}.type)
                        // With no callback registered the event is dropped silently, whether or
                        // not it had params.
                        if (h5FridayCallback != null) {
                            Log.d(TAG, "onH5Event event : $eventName")
                            h5FridayCallback!!.onH5Event(eventName, map)
                        }
                    } else {
                        if (h5FridayCallback != null) {
                            Log.d(TAG, "onH5Event event : $eventName")
                            h5FridayCallback!!.onH5Event(eventName)
                        }
                    }
                }
            }
        }

        handlerMap[30011] = {
            // 清除本地缓存
            if (!cacheDir.isNullOrBlank()) {
                val successful = FileUtil.clearFiles(File(cacheDir))
                val params = JSONObject().apply {
                    put("successful", successful)
                }
                val clearLocalCacheResponse =
                        jsBridge!!.buildAppToJsEvent("clearLocalCacheResponse", params)
                jsBridge!!.executeAppEventToH5(clearLocalCacheResponse)
            }
        }

        handlerMap[30012] = {
            // 获取我的缓存
            if (!cacheDir.isNullOrBlank()) {
                val folderSize = FileUtil.getFolderSize(cacheDir)
                val params = JSONObject().apply {
                    put("cacheSize", folderSize)
                }
                val localCacheInfoCallback =
                        jsBridge!!.buildAppToJsEvent("localCacheInfo", params)
                jsBridge!!.executeAppEventToH5(localCacheInfoCallback)
            }
        }
    }

    private fun audioFilePath(fileName: String): String? {
        // With saveAudioDir "/data/a", the name "x.pcm" yields "/data/a/x.pcm", whose canonical
        // form starts with "/data/a/", so it is returned. The name "../b" resolves to "/data/b"
        // and yields null.
        val filePath = saveAudioDir + File.separator + fileName
        val basePath = File(saveAudioDir + File.separator).canonicalPath
        // Appending the separator stops a sibling directory such as "/data/a2" from matching the
        // prefix "/data/a".
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        return if (File(filePath).canonicalPath.startsWith(prefix)) filePath else null
    }

    /**
     * Used when no permission dialog can be shown because the context is not an Activity.
     */
    private fun notifyRecordPermissionRejected() {
        val refuseEvent =
                jsBridge!!.buildAppToJsEvent("notifyRefuseAudioPermission")
        jsBridge!!.executeAppEventToH5(refuseEvent)
    }

    private fun transferRecordData(jsonObject: JSONObject) {
        // With a non-Activity context, recorded slices are dropped instead of being sent to the
        // page.
        if (context is Activity) {
            val picBookRecoderData = jsBridge!!.buildAppToJsEvent("picBookRecoderData", jsonObject)
            // The event is built on the calling thread but executed on the UI thread.
            context.runOnUiThread {
                jsBridge!!.executeAppEventToH5(picBookRecoderData)
            }
        }
    }
}
