/*
 * Bridges JavaScript calls from the web view to native code. Construction builds an ordered list
 * of plugin handlers (picbook, generic only for a navigation-bar host, then pay) and records four
 * type codes this class answers itself. checkCommonType merges every supported type into a
 * deduplicated set, serializes it with Gson and pushes it to window.setSupportCommonType.
 * commonCallback posts each incoming JSON message to the constructing thread's looper, where its
 * integer "type" goes to the first capable handler unless it is one of the four reserved codes,
 * which the when block answers directly. The static comeFromWelcomePage flag is shared by all
 * instances and is cleared once reported.
 */
package com.renvivex.picbook.base

import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface
import androidx.fragment.app.FragmentActivity
import com.evrebex.myou.update.MengYouUpdateAgent
import com.google.gson.JsonParser
import com.renvivex.mobile.json.GsonFactory
import com.renvivex.mobile.util.StringUtil
import com.renvivex.mobile.h5.GenericH5Handler
import com.renvivex.mobile.h5.PayH5Handler
import com.renvivex.mobile.h5.PicBookH5Handler
import com.renvivex.mobile.h5.base.BaseJSInterface
import com.renvivex.mobile.h5.base.IH5Handler
import com.renvivex.picbook.base.device.DeviceInfo
import com.renvivex.picbook.base.event.LogoutEvent
import com.renvivex.picbook.base.update.MengYouUpdateHelper
import com.renvivex.picbook.base.util.PathUtil
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

/**
 * Js 调用原生接口
 */
open class PicBookJSInterface(private val mContext: Context, private val mWebView: BaseWebView?) : BaseJSInterface {

    private var mPicBookH5Handler: PicBookH5Handler? = null
    private var mGenericH5Handler: GenericH5Handler? = null
    private var mPayH5Handler: PayH5Handler? = null

    private var mH5HandlerList: MutableList<IH5Handler>? = null
    private var mMengYouUpdateAgent: MengYouUpdateAgent? = null

    /**
     * Bound to the looper of the constructing thread. JavascriptInterface methods are called off
     * that thread, so replies and handler work are posted here.
     */
    private val mUiHandler = Handler(Looper.myLooper())

    private val mTransferModelGson = GsonFactory.create()

    private val mIgnoreTypeList = ArrayList<Int>()

    init {
        initH5Handler()
    }

    /**
     * mWebView must be non-null by this point, because the !! assertions throw otherwise.
     */
    private fun initH5Handler() {
        if (mContext is NavigationBarHost) {
            val bar = mContext.navigationBar
            val navigationBarConfig = mContext.navigationBarConfig
            val builder = GenericH5Handler.Builder(mContext, mWebView!!.jsBridge)
            builder.setNavigationBar(bar)
                    .setConfig(navigationBarConfig).setImagePath(PathUtil.getInstance().sdCardImagePath)
            if (mContext is BackListenerHost) {
                builder.setBackListener(mContext.iBackListener)
            }
            mGenericH5Handler = builder.build()
        }
        mPicBookH5Handler = PicBookH5Handler.Builder(mContext, mWebView!!.jsBridge)
                .setAudioPath(PathUtil.getInstance().sdCardAudioPath)
                .setEventListener(H5AnalyticsListener())
                .setRootPath(PathUtil.getInstance().sdCardRootPath)
                .build()

        mPayH5Handler = PayH5Handler.Builder(mContext, mWebView.jsBridge).build()

        // 添加处理插件
        mH5HandlerList = ArrayList()
        // The order of adds sets priority: commonCallbackFromWeb stops at the first handler whose
        // canHandle accepts the type.
        mH5HandlerList!!.add(mPicBookH5Handler!!)
        // only a navigation-bar host has the generic handler
        mGenericH5Handler?.let { mH5HandlerList!!.add(it) }
        mH5HandlerList!!.add(mPayH5Handler!!)

        // 以下类型由本类直接处理
        mIgnoreTypeList.add(30005) // 获取 token
        mIgnoreTypeList.add(30010) // 登出
        mIgnoreTypeList.add(30013) // 询问是否从登录页启动
        mIgnoreTypeList.add(30014) // 检查更新
    }

    @JavascriptInterface
    override fun checkCommonType() {
        // With no generic handler, its share of the types is an empty list.
        val genericSupportType = mGenericH5Handler?.getSupportTypes() ?: emptyList<Int>()
        val picbookSupportType = mPicBookH5Handler!!.getSupportTypes()
        val paySupportType = mPayH5Handler!!.getSupportTypes()
        val commonType = genericSupportType + picbookSupportType + paySupportType + mIgnoreTypeList
        // The HashSet drops types listed more than once, e.g. lists [1,2] and [2,3] become
        // {1,2,3}.
        val commonTypeSet = HashSet(commonType)
        setSupportCommonType(mTransferModelGson.toJson(commonTypeSet))
    }

    @JavascriptInterface
    override fun commonCallback(callback: String) {
        Log.d(TAG, callback)
        val doCallback: Runnable = object : Runnable {
            override fun run() {
                try {
                    // Malformed JSON, a non-object message or a non-numeric type throws inside
                    // commonCallbackFromWeb. The exception is logged here so it does not escape
                    // the posted runnable.
                    commonCallbackFromWeb(callback)
                } catch (e: Exception) {
                    Log.e(TAG, TAG, e)
                }
            }
        }
        mUiHandler.post(doCallback)
    }

    /**
     * Builds {"type":10037,"extras":{"url":url}} and sends it through commonCallback, so whichever
     * handler claims that type processes it asynchronously, exactly as for a web-originated
     * message.
     */
    fun handleUrlWithNavigationConfig(url: String) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("type", 10037)
            val extraObject = JSONObject()
            extraObject.put("url", url)
            jsonObject.put("extras", extraObject)
            val message = jsonObject.toString()
            commonCallback(message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun setSupportCommonType(message: String) {
        val eventLogin: Runnable = object : Runnable {
            override fun run() {
                if (mWebView != null) {
                    // evaluateJavascript exists from KITKAT onward. Older versions fall back to
                    // loading a javascript: URL.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        mWebView.evaluateJavascript("javascript:window.setSupportCommonType(\"$message\")", null)
                    } else {
                        mWebView.loadUrl("javascript:window.setSupportCommonType(\"$message\")")
                    }
                }
            }
        }
        mUiHandler.post(eventLogin)
    }

    private fun commonCallbackFromWeb(message: String) {
        // A blank message, or one without a "type" key, is ignored without a reply.
        if (StringUtil.isBlank(message)) {
            return
        }
        val parser = JsonParser()
        val parsedJson = parser.parse(message)
        val messageJsonObject = parsedJson.asJsonObject
        if (!messageJsonObject.has("type")) {
            return
        }

        val typeJsonElement = messageJsonObject.get("type")
        val type = typeJsonElement.asInt
        for (h5Handler in mH5HandlerList!!) {
            // A reserved type skips every handler even if one claims it. For example, 30005 always
            // falls through to the when block below.
            if (!mIgnoreTypeList.contains(type) && h5Handler.canHandle(type)) {
                h5Handler.handle(message)
                return
            }
        }


        // A type that no handler claims and that is not listed here is dropped silently.
        when (type) {
            30005 -> {
                val dUID = DeviceInfo.getInstance().udid
                val returnJson = JSONObject()
                returnJson.put("token", UserSessionManager.getInstance().token)
                // Fixed version and key strings go back together with the session token and device
                // UDID through the picBookGetTokenCallback callback.
                returnJson.put("appVersion", "1.0.0")
                returnJson.put("appKey", "picbook-android")
                returnJson.put("appUDID", dUID)
                mWebView!!.sendMessage(mWebView.buildCallbackMessage("picBookGetTokenCallback", returnJson))
            }
            // Only posts the event; subscribers on the EventBus perform the actual logout.
            30010 -> EventBus.getDefault().post(LogoutEvent())// 登出
            30013 -> {
                val messageJson = JSONObject()
                messageJson.put("fromLoginView", comeFromWelcomePage)
                mWebView!!.sendMessage(mWebView.buildCallbackMessage("whetherLaunchFromLoginView", messageJson))
                // Reset after replying, so a true value is reported to the page at most once per
                // time it is set.
                comeFromWelcomePage = false
            }
            30014 -> {
                // The update check needs a FragmentActivity, so for other contexts the request is
                // ignored.
                if (mContext !is FragmentActivity) {
                    return
                }

                // Created lazily on the first update request from the module's application
                // context, then reused for later checks.
                if (mMengYouUpdateAgent == null) {
                    val application = BaseModuleConfig.getInstance().context as Application
                    mMengYouUpdateAgent = MengYouUpdateAgent(application, true)
                }

                MengYouUpdateHelper.checkUpdate(mContext, mMengYouUpdateAgent)
            }
        }
    }

    companion object {

        private const val TAG = "PicBookJSInterface"

        /**
         * Shared by all instances. Set outside this class and read and cleared only by type 30013.
         */
        var comeFromWelcomePage = false

        private const val HEADER = "data:image/png;base64,"
    }

}
