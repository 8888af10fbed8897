/*
 * Dispatches numbered JSON commands from an H5 page, sent through a JSBridge, to native actions.
 * These open a new web page, share links, images and mini-app content, copy text, jump to another
 * app and save a Base64 image. Others report network, navigation-height and back-button state.
 * initHandler fills the inherited handlerMap with one lambda per command code, and each lambda
 * reads the instance fields only when it runs. That is why registering them in init, before
 * Builder.create assigns context, jsBridge and the callbacks, still works. Replies reach the page
 * as events sent with executeAppEventToH5, and only Builder.create sets socialShareImpl and
 * mainHandler, so sharing and page opening need an instance made through it.
 */
package com.renvivex.mobile.h5

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import com.renvivex.mobile.h5.bridge.JSBridge
import com.renvivex.mobile.h5.bridge.JsonCommandHandler
import com.renvivex.mobile.h5.callback.H5BackListener
import com.renvivex.mobile.h5.callback.H5OpenWebCallback
import com.renvivex.mobile.h5.jump.JumpToOtherAppHelper
import com.renvivex.mobile.h5.model.ShareImageDirectModel
import com.renvivex.mobile.json.GsonFactory
import com.renvivex.mobile.socialshare.IOnShareListener
import com.renvivex.mobile.socialshare.SocialShareImpl
import com.renvivex.mobile.socialshare.platform.SharePlatform
import com.renvivex.mobile.socialshare.weixin.ShareMiniAppModel
import com.renvivex.mobile.ui.IDisplayContainer
import com.renvivex.mobile.ui.INavigationBar
import com.renvivex.mobile.ui.util.StatusBarUtils
import com.renvivex.mobile.util.BitmapUtils
import com.renvivex.mobile.util.ClipboardUtils
import com.renvivex.mobile.util.DensityUtils
import com.renvivex.mobile.util.NetworkUtil
import com.renvivex.mobile.util.StringUtil
import com.renvivex.mobile.util.ToastUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.json.JSONObject

/**
 * Keys in handlerMap are the numeric command codes seen in the sample payloads below.
 */
class GenericH5Handler : JsonCommandHandler() {
    /**
     * Assigned only in initSocialShare, which Builder.create calls; on an instance from the bare
     * constructor, any share path that reaches it throws UninitializedPropertyAccessException.
     */
    private lateinit var socialShareImpl: SocialShareImpl
    private var context: Context? = null
    private var jsBridge: JSBridge? = null
    private var iNavigationBar: INavigationBar? = null
    private var h5BackListener: H5BackListener? = null
    private var h5GenericCallback: H5OpenWebCallback? = null
    private var navH5Handler: NavH5Handler? = null
    /**
     * Used as a raw prefix: file names are saveImagePath + current millis + ".jpg", so it must end
     * with a path separator; e.g. "/sdcard/pics/" gives "/sdcard/pics/123456.jpg".
     */
    private var saveImagePath: String? = null
    /**
     * Drawable resource id passed to the WX link shares in shareByType; 0 until the Builder sets
     * it.
     */
    private var defaultShareImageResID = 0
    /**
     * Main-looper Handler assigned last in Builder.create; while it is null, postToMainThread
     * drops its callback.
     */
    private var mainHandler: Handler? = null

    init {
        initHandler()
    }

    override fun initHandler() {
        // Opens a page through h5GenericCallback on the main thread; missing extras or url, or a
        // url not starting with http, ends the command with no reply to the page.
        handlerMap[10003] = openNewWeb@{
            //{"command":10003,"extras":{"url":"","viewLayout":"","barColor":""}}
            if (it != null && it.has("extras")) {
                val jo = it.getJSONObject("extras")
                if (jo == null || !jo.has("url")) {
                    return@openNewWeb
                }
                val url = jo.getString("url")
                if (url.startsWith("http") || url.startsWith("https")) {
                    // True only for the string all in any case, e.g. "ALL"; an absent key or any
                    // other value gives false.
                    val viewLayout =
                        if (jo.has("viewLayout")) jo.getString("viewLayout").equals(
                            "all",
                            ignoreCase = true
                        ) else false
                    val statusBarColor =
                        if (jo.has("barColor")) jo.getString("barColor") else "#FFFFFF"
                    // The callback runs later on the main looper, and postToMainThread skips it
                    // when h5GenericCallback is null, which keeps the !! below from throwing.
                    postToMainThread {
                        h5GenericCallback!!.onOpenNewWeb(
                            context!!,
                            url,
                            viewLayout,
                            statusBarColor
                        )
                    }
                }
            }
        }
        // Link share: the extras go to shareByType, which picks the target from the numeric type
        // field.
        handlerMap[10013] =
            { //{"command":10013,"extras":{"type":1,"content":"我是微信好友分享分享文案的内容","title":"我是微信好友分享分享文案的内容","url":"","imgUrl":""}}
                if (it != null && it.has("extras")) {
                    val jsonObject = it.getJSONObject("extras")
                    shareByType(jsonObject)
                }
            }
        // Mini-app share; a command without extras shows a share-failed toast instead.
        handlerMap[10015] = {
            if (it != null && it.has("extras")) {
                handleShareToWeixinMiniApp(it.getJSONObject("extras").toString())
            } else {
                ToastUtil.showToast(context, R.string.share_failed)
            }
        }
        // Copies extras.clipText to the clipboard; extras without clipText do nothing, while no
        // extras at all shows a wrong-data toast.
        handlerMap[10016] = {
            if (it != null && it.has("extras")) {
                val jsonObject = it.getJSONObject("extras")
                if (jsonObject.has("clipText")) {
                    ClipboardUtils.copyText(jsonObject.getString("clipText"), context)
                }
            } else {
                ToastUtil.showToast(context, R.string.wrong_data)
            }
        }
        // Needs extras to be present, but appType is read from the top-level command object;
        // context must be an Activity, or the cast throws ClassCastException.
        handlerMap[10017] = {
            if (it != null && it.has("extras")) {
                if (it.has("appType")) {
                    val appType = it.getInt("appType")
                    JumpToOtherAppHelper.jumpToApp(context as Activity, appType)
                } else {
                    ToastUtil.showToast(context, R.string.wrong_data)
                }
            }
        }
        // Saves the image synchronously and then, whenever extras are present, answers with a
        // saveImageResult event carrying result true or false.
        handlerMap[10024] =
            {
                // {"command":10024,"extras":{"image":" base64"}}
                if (it != null && it.has("extras")) {
                    val imageJo = it.getJSONObject("extras")
                    val saveRes = handleSaveImageToPhotoAlbum(imageJo)
                    val json = JSONObject()
                    json.put("result", saveRes)
                    val event =
                        jsBridge!!.buildAppToJsEvent("saveImageResult", json)
                    jsBridge!!.executeAppEventToH5(event)
                }
            }
        // Replies with a netStatus event whose type field is the unchanged value from
        // NetworkUtil.getNetworkType.
        handlerMap[10025] = { sendNetWorkStatus() }
        // Decoding and sending continue asynchronously in handleShareImage, so this handler
        // returns before the share starts.
        handlerMap[10028] =
            {
                //{"command":10028,"extras":{"image":" base64Str","channel":" weixin"}}
                if (it != null && it.has("extras")) {
                    val jsonObject = it.getJSONObject("extras")
                    handleShareImage(jsonObject)
                } else {
                    ToastUtil.showToast(context, R.string.wrong_data)
                }
            }
        // accepted without any action
        handlerMap[10029] = { }
        handlerMap[10031] = { }
        handlerMap[10032] = { }
        // Passes extras.isNeedResponse to onWebBackSwitch unchanged; without a back listener,
        // extras or that key, nothing happens.
        handlerMap[10035] = {
            if (h5BackListener != null && it != null && it.has("extras")) {
                val jsonObject = it.getJSONObject("extras")
                //{"command":10035,"extras":{"isNeedResponse":false}}
                if (jsonObject.has("isNeedResponse")) {
                    if (jsonObject.getBoolean("isNeedResponse")) {
                        h5BackListener!!.onWebBackSwitch(true)
                    } else {
                        h5BackListener!!.onWebBackSwitch(false)
                    }
                }
            }
        }
        // Asks the back listener to perform its back action; ignored when the Builder was given
        // none.
        handlerMap[10036] = {
            if (h5BackListener != null) {
                h5BackListener!!.onBackAction()
            }
        }
        // Works only when the Builder had a navigation bar; a url key routes to handleUrl,
        // otherwise the whole extras object goes to handleAction.
        handlerMap[CONF_NAV_ACTION] = {
            if (navH5Handler != null) {
                if (it != null && it.has("extras")) {
                    val jsonObject = it.getJSONObject("extras")
                    if (jsonObject.has("url")) {
                        val url = jsonObject.getString("url")
                        navH5Handler!!.handleUrl(url)
                    } else {
                        navH5Handler!!.handleAction(jsonObject)
                    }
                }
            }
        }
        // Answers with the value computed by navHeight.
        handlerMap[30008] = { sendNavHeightToH5() }
    }

    /**
     * Creates the share helper with a listener that reports outcomes to the page. Success sends
     * shareStatus true, failure and cancel send false, and a missing app only shows a toast with
     * no status event. Requires context to be an Activity.
     */
    private fun initSocialShare() {
        val activity = context as Activity
        val listener = object : IOnShareListener {
            override fun onStartShare(platform: SharePlatform) {
                Log.d(TAG, "$platform: onStartShare")
            }

            override fun onSuccess(platform: SharePlatform) {
                Log.d(TAG, "$platform: onSuccess")
                sendWebShareStatus(true)
            }

            override fun onFail(
                platform: SharePlatform,
                errorMsg: String
            ) {
                Log.d(TAG, platform.toString() + ": onFail, msg = " + errorMsg)
                sendWebShareStatus(false)
            }

            override fun onCancel(platform: SharePlatform) {
                Log.d(TAG, "$platform: onCancel")
                sendWebShareStatus(false)
            }

            override fun onPlatformNotInstall(platform: SharePlatform) {
                Log.d(
                    TAG,
                    "$platform: onPlatformNotInstall"
                )
                // Only the QQ, QZONE and three WEIXIN platform values have a toast; any other
                // missing platform is just logged.
                if (SharePlatform.QQ == platform || SharePlatform.QZONE == platform) {
                    ToastUtil.showToast(context, R.string.social_share_no_install_qq)
                } else if (SharePlatform.WEIXIN == platform || SharePlatform.WEIXIN_MOMENT == platform || SharePlatform.WEIXIN_MINI_APP == platform) {
                    ToastUtil.showToast(context, R.string.social_share_no_install_weixin)
                }
            }
        }
        socialShareImpl = SocialShareImpl(activity, listener)
    }

    /**
     * Queues nothing when h5GenericCallback or mainHandler is null, which covers instances not
     * built by Builder.create or built without an open-web callback.
     */
    private fun postToMainThread(callback: () -> Unit) {
        if (h5GenericCallback != null && mainHandler != null) {
            mainHandler!!.post { callback() }
        }
    }

    /**
     * Missing fields fall back to type -1 and empty strings; e.g. {"type":3,"url":"u"} calls
     * shareUrlToQQ with an empty title and content. Types other than 1 to 4, including the -1
     * default, share nothing and send no shareStatus.
     */
    private fun shareByType(jo: JSONObject) {
        val type = if (jo.has("type")) jo.getInt("type") else -1
        val title = if (jo.has("title")) jo.getString("title") else ""
        val content = if (jo.has("content")) jo.getString("content") else ""
        val url = if (jo.has("url")) jo.getString("url") else ""
        val imgUrl = if (jo.has("imgUrl")) jo.getString("imgUrl") else ""
        when (type) {
            VALUE_SHARE_TYPE_WX_FRIEND -> socialShareImpl.shareUrlToWeiXinFriends(
                title,
                content,
                url,
                defaultShareImageResID,
                imgUrl
            )
            VALUE_SHARE_TYPE_WX_MOMENT -> socialShareImpl.shareUrlToWeiXinMoment(
                title,
                content,
                url,
                defaultShareImageResID,
                imgUrl
            )
            // The QQ variants take an empty string where the WX variants take
            // defaultShareImageResID.
            VALUE_SHARE_TYPE_QQ_FRIEND -> socialShareImpl.shareUrlToQQ(title, content, url, "", imgUrl)
            VALUE_SHARE_TYPE_QZONE -> socialShareImpl.shareUrlToQZone(title, content, url, "", imgUrl)
            else -> {
            }
        }
    }

    /**
     * CheckResult is suppressed because the Disposable returned by subscribe is discarded, so this
     * subscription is never cancelled from here.
     */
    @SuppressLint("CheckResult")
    private fun handleShareImage(jo: JSONObject) {
        // Gson fills ShareImageDirectModel from the extras; a null model or an empty image or
        // channel ends with a wrong-data toast before any decoding.
        val model = GsonFactory.create().fromJson(
            jo.toString(),
            ShareImageDirectModel::class.java
        )
        if (model == null || TextUtils.isEmpty(model.image) || TextUtils.isEmpty(model.channel)) {
            ToastUtil.showToast(context, R.string.wrong_data)
            return
        }
        var base64Image = model.image
        // Only the exact PNG data-URI prefix is removed, e.g. "data:image/png;base64,ABCD" becomes
        // "ABCD"; any other prefix stays and makes Base64 decoding fail.
        if (base64Image.contains(DATA_URI_PREFIX)) {
            base64Image = base64Image.replace(DATA_URI_PREFIX, "")
        }
        // Base64 and bitmap decoding run on the io scheduler; observeOn moves the share calls
        // below onto the Android main thread.
        Observable.just(base64Image.toByteArray()).subscribeOn(Schedulers.io())
            .map(object : Function<ByteArray, Bitmap?> {
                override fun apply(base64Byte: ByteArray): Bitmap? {
                    // 解析Bitmap
                    val imageBytes = Base64.decode(base64Byte, Base64.NO_WRAP)
                    return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.size)
                }
            }).observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Bitmap?> {
                @Throws(Exception::class)
                override fun accept(bitmap: Bitmap?) {
                    if (bitmap == null) {
                        ToastUtil.showToast(context, R.string.wrong_data)
                        return
                    }
                    // The WX channels share the Bitmap directly, while the QQ channels first write
                    // it with saveJpeg under saveImagePath and share that file path. A channel
                    // matching none of the four constants is decoded and then dropped.
                    when (model.channel) {
                        VALUE_SHARE_CHANNEL_WX_FRIEND -> socialShareImpl.shareImageToWeiXinFriends(
                            bitmap
                        )
                        VALUE_SHARE_CHANNEL_WX_MOMENT -> socialShareImpl.shareImageToWeiXinMoment(
                            bitmap
                        )
                        VALUE_SHARE_CHANNEL_QZONE -> {
                            val cacheFilePath =
                                saveImagePath + System.currentTimeMillis() + ".jpg"
                            BitmapUtils.saveJpeg(bitmap, cacheFilePath, 100)
                            socialShareImpl.shareImageToQZone(cacheFilePath)
                        }
                        VALUE_SHARE_CHANNEL_QQ_FRIEND -> {
                            val cacheFilePath =
                                saveImagePath + System.currentTimeMillis() + ".jpg"
                            BitmapUtils.saveJpeg(bitmap, cacheFilePath, 100)
                            socialShareImpl.shareImageToQQ(cacheFilePath)
                        }
                    }
                }
                // An undecodable image (map gives null, or bad Base64) ends here.
            }, Consumer<Throwable> { ToastUtil.showToast(context, R.string.wrong_data) })
    }

    /**
     * The extras are reparsed from their JSON text into ShareMiniAppModel; a null context or
     * jsBridge shows a share-failed toast instead.
     */
    private fun handleShareToWeixinMiniApp(json: String) {
        if (context != null && jsBridge != null) {
            val model =
                GsonFactory.create().fromJson(json, ShareMiniAppModel::class.java)
            socialShareImpl.shareCustomContentToMiniApp(model)
        } else {
            ToastUtil.showToast(context, R.string.share_failed)
        }
    }

    /**
     * Silently skips the event when context or jsBridge is null; otherwise the page receives
     * shareStatus with {"status": true} or {"status": false}.
     */
    private fun sendWebShareStatus(status: Boolean) {
        if (context == null || jsBridge == null) {
            return
        }
        val json = JSONObject()
        json.put("status", status)
        val event = jsBridge!!.buildAppToJsEvent("shareStatus", json)
        jsBridge!!.executeAppEventToH5(event)
    }

    /**
     * Returns true only when the string is non-blank, decodes as Base64, yields a Bitmap and
     * saveImagePath is non-blank, and saveJpeg also reports success; a missing image key or null
     * object gives false.
     */
    private fun handleSaveImageToPhotoAlbum(imageJo: JSONObject?): Boolean {
        if (imageJo != null && imageJo.has("image")) {
            val base64 = imageJo.getString("image")
            if (StringUtil.isBlank(base64)) {
                return false
            }
            var base64Str = base64
            if (base64.contains(DATA_URI_PREFIX)) {
                base64Str = base64.replace(DATA_URI_PREFIX, "")
            }
            // Base64.decode throws IllegalArgumentException on malformed input, e.g. a leftover
            // non-PNG data-URI prefix, and that becomes a false result.
            val base64Byte = try {
                Base64.decode(base64Str.toByteArray(), Base64.NO_WRAP)
            } catch (e: IllegalArgumentException) {
                return false
            }
            // decodeByteArray returns null for bytes that are not a supported image, which makes
            // saveSuc false.
            val bitmap : Bitmap? = BitmapFactory.decodeByteArray(base64Byte, 0, base64Byte.size)
            val saveFilePath = saveImagePath + System.currentTimeMillis() + ".jpg"
            // The && chain stops at the first false, so saveJpeg runs only with a decoded bitmap
            // and a non-blank path.
            val saveSuc = bitmap != null
                    && !StringUtil.isBlank(saveImagePath)
                    && BitmapUtils.saveJpeg(bitmap, saveFilePath, 100)
            // Called whatever saveSuc is; notifyAlbumUpdate returns early when no file exists at
            // the path.
            notifyAlbumUpdate(File(saveFilePath))
            return saveSuc
        }
        return false
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE for an existing file so the media store indexes
     * it; any exception, including a null context hitting !!, is only logged.
     */
    private fun notifyAlbumUpdate(file: File) {
        try {
            if (!file.exists()) {
                return
            }
            val uri = Uri.fromFile(file)
            val scanIntent =
                Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
            context!!.sendBroadcast(scanIntent)
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }
    }

    /**
     * Sends {"actionName":"getNavigationInfoCallback","params":{"height":N}} straight to
     * executeAppEventToH5 without buildAppToJsEvent; exceptions, including a null jsBridge, are
     * logged and no reply is sent.
     */
    private fun sendNavHeightToH5() {
        try {
            val data = JSONObject()
            data.put("actionName", "getNavigationInfoCallback")
            val param = JSONObject()
            param.put(KEY_HEIGHT, navHeight)
            data.put(KEY_PARAMS, param)
            jsBridge!!.executeAppEventToH5(data)
        } catch (e: Exception) {
            Log.e(TAG, e.message)
        }
    }

    private fun sendNetWorkStatus() {
        val type = NetworkUtil.getNetworkType(context)
        val json = JSONObject()
        json.put("type", type)
        val event = jsBridge!!.buildAppToJsEvent("netStatus", json)
        jsBridge!!.executeAppEventToH5(event)
    }

    /**
     * Height in dp: below Lollipop it is DEFAULT_NAV_HEIGHT alone, 53. Otherwise the status bar is
     * added, so a converted status bar of 24 gives 77, and a non-positive raw reading falls back
     * to 25, giving 78.
     */
    private val navHeight: Int
        private get() {
            var height = DEFAULT_NAV_HEIGHT
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                var statusHeight = StatusBarUtils.getStatusBarHeight(context)
                if (statusHeight <= 0) {
                    // 获取失败使用默认高度
                    statusHeight = 25
                } else {
                    statusHeight = DensityUtils.pxTodp(context, statusHeight)
                }
                height = DEFAULT_NAV_HEIGHT + statusHeight
            }
            return height
        }

    /**
     * Gathers dependencies and copies them into a new handler in create; context and jsBridge are
     * required, and every other setting is optional.
     */
    class Builder(
        private val context: Context,
        private val jsBridge: JSBridge
    ) {
        private var iNavigationBar: INavigationBar? = null
        private var iDisplayContainer: IDisplayContainer? = null
        private var h5BackListener: H5BackListener? = null
        private var h5GenericCallback: H5OpenWebCallback? = null
        private var saveImagePath: String? = null
        private var defaultShareImageResID = 0
        fun setINavigationBar(barInterface: INavigationBar): Builder {
            this.iNavigationBar = barInterface
            return this
        }

        fun setIDisplayContainer(displayContainer: IDisplayContainer): Builder {
            this.iDisplayContainer = displayContainer
            return this
        }

        fun setIH5BackListener(backListener: H5BackListener): Builder {
            this.h5BackListener = backListener
            return this
        }

        fun setIH5GenericCallback(h5GenericCallback: H5OpenWebCallback?): Builder {
            this.h5GenericCallback = h5GenericCallback
            return this
        }

        fun setSaveImagePath(savePath: String): Builder {
            this.saveImagePath = savePath
            return this
        }

        fun setDefaultShareIconID(id : Int): Builder {
            this.defaultShareImageResID = id
            return this
        }

        /**
         * initSocialShare must follow the context assignment, since it casts context to Activity,
         * and a non-Activity context makes create throw ClassCastException. navH5Handler exists
         * only when a navigation bar was set, and mainHandler is assigned last.
         */
        fun create(): GenericH5Handler {
            val genericH5Handler = GenericH5Handler()
            genericH5Handler.context = context
            genericH5Handler.jsBridge = jsBridge
            genericH5Handler.iNavigationBar = iNavigationBar
            genericH5Handler.h5BackListener = h5BackListener
            genericH5Handler.h5GenericCallback = h5GenericCallback
            genericH5Handler.saveImagePath = saveImagePath
            genericH5Handler.defaultShareImageResID = defaultShareImageResID
            if (iNavigationBar != null) {
                genericH5Handler.navH5Handler = NavH5Handler(
                    iNavigationBar!!, iDisplayContainer, jsBridge
                )
            }
            genericH5Handler.initSocialShare()
            genericH5Handler.mainHandler = Handler(Looper.getMainLooper())
            return genericH5Handler
        }

    }

    companion object {
        private const val TAG = "generic_h5"
        private const val DATA_URI_PREFIX = "data:image/png;base64,"
        /**
         * Navigation height in dp before navHeight adds the status bar.
         */
        private const val DEFAULT_NAV_HEIGHT = 53
        private const val KEY_HEIGHT = "height"
        private const val KEY_PARAMS = "params"

        /**
         * 分享类型
         */
        private const val VALUE_SHARE_TYPE_WX_FRIEND = 1
        private const val VALUE_SHARE_TYPE_WX_MOMENT = 2
        private const val VALUE_SHARE_TYPE_QQ_FRIEND = 3
        private const val VALUE_SHARE_TYPE_QZONE = 4

        /**
         * Values of extras.channel for command 10028, compared as exact, case-sensitive strings in
         * handleShareImage.
         */
        private const val VALUE_SHARE_CHANNEL_WX_FRIEND = "weixin"
        private const val VALUE_SHARE_CHANNEL_WX_MOMENT = "weixin_moment"
        private const val VALUE_SHARE_CHANNEL_QQ_FRIEND = "qq"
        private const val VALUE_SHARE_CHANNEL_QZONE = "qzone"
        /**
         * Command code for navigation actions, and the only public constant here.
         */
        const val CONF_NAV_ACTION = 10037
    }
}
