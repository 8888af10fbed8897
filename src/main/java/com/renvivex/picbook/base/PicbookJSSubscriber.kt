/*
 * Sends JSON commands that a web page posts through a JavaScript bridge to whichever handler
 * claims their type. Construction builds the picbook and pay handlers, adds a generic handler only
 * for navigation-bar screens, and fixes a list of project-level types that this class answers
 * itself. An optional module subscriber can claim more types, as long as none of them overlap the
 * project list. Both the supported-type query and each command are posted to the constructing
 * thread's looper before the web view is touched.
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
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.renvivex.mobile.h5.GenericH5Handler
import com.renvivex.mobile.h5.PayH5Handler
import com.renvivex.mobile.h5.PicBookH5Handler
import com.renvivex.mobile.h5.bridge.CommandHandler
import com.renvivex.mobile.h5.bridge.JsSubscriber
import com.renvivex.mobile.h5.callback.H5OpenWebCallback
import com.renvivex.mobile.json.GsonFactory
import com.renvivex.mobile.util.StringUtil
import com.renvivex.picbook.base.config.ConfigBusinessInfo
import com.renvivex.picbook.base.config.ConfigDeviceInfo
import com.renvivex.picbook.base.upgrade.UpgradeHelper
import com.renvivex.picbook.base.event.LogoutEvent
import com.renvivex.picbook.base.event.TaskEvent
import com.renvivex.picbook.base.util.PicBookStorage
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * A null web view still fails construction, because initH5Handler dereferences it with !!.
 */
class PicbookJSSubscriber(private val mContext: Context, private val mWebView: BaseWebView?) :
        JsSubscriber {

    private var mGenericH5Handler: GenericH5Handler? = null
    private var mIH5GenericCallback: H5OpenWebCallback? = null
    private var mPicBookH5Handler: PicBookH5Handler? = null
    private var mPayH5Handler: PayH5Handler? = null
    private var mH5HandlerList: MutableList<CommandHandler>? = null

    private var mMengYouUpdateAgent: MengYouUpdateAgent? = null

    private val mUiHandler: Handler = Handler(Looper.myLooper())
    private val mTransferModelGson: Gson = GsonFactory.create()

    /**
     * Types answered by the when block in handleH5Command, filled once in initH5Handler; no
     * handler in mH5HandlerList ever receives them.
     */
    private val mProjectCommandList = mutableListOf<Int>()
    /**
     * Types forwarded to mModelJSSubscriber; only grows, in setModuleJSSubscriber.
     */
    private val mModelCommandList = mutableListOf<Int>()
    private var mModelJSSubscriber: IModuleJSSubscriber? = null

    companion object {
        private const val TAG = "PicBookJSInterface"
        /**
         * 此次启动来自LoginActivity
         */
        var comeFromWelcomePage = false
        private const val HEADER = "data:image/png;base64,"
    }

    /**
     * Order matters: handleGenericH5Command must set mIH5GenericCallback before initH5Handler
     * passes it to the generic builder, or the builder would get null.
     */
    init {
        handleGenericH5Command()
        initH5Handler()
    }

    private fun initH5Handler() {
        // Only a BaseNavigationBarActivity supplies a navigation bar and display container, so for
        // any other context mGenericH5Handler stays null.
        if (mContext is BaseNavigationBarActivity) {
            val navigationBar = mContext.navigationBar
            val displayContainer = mContext.displayContainer

            val builder = GenericH5Handler.Builder(mContext, mWebView!!.jsBridge)
            builder.setINavigationBar(navigationBar)
                    .setIDisplayContainer(displayContainer)
                    .setIH5GenericCallback(mIH5GenericCallback)
                    .setSaveImagePath(PicBookStorage.getInstance().imagePath)
            if (mContext is BaseWebActivity) {
                builder.setIH5BackListener(mContext.webCallback)
            }
            mGenericH5Handler = builder.create()
        }

        mPicBookH5Handler = PicBookH5Handler.Builder(mContext, mWebView!!.jsBridge)
                .setSaveAudioDir(PicBookStorage.getInstance().audioPath)
                .setIH5FridayCallback(FridayCallback())
                .setCacheDir(PicBookStorage.getInstance().picBookPath)
                .create()

        mPayH5Handler = PayH5Handler.Builder(mContext, mWebView.jsBridge).create()

        // List order sets priority, because handleH5Command stops at the first handler that
        // supports a type, so the picbook handler wins over generic and pay for a shared type.
        mH5HandlerList = mutableListOf()
        mH5HandlerList!!.add(mPicBookH5Handler!!)
        // only a navigation-bar screen has the generic handler
        mGenericH5Handler?.let { mH5HandlerList!!.add(it) }
        mH5HandlerList!!.add(mPayH5Handler!!)

        //for picbook project level. Don't modify
        mProjectCommandList.add(30005)
        mProjectCommandList.add(30010)
        mProjectCommandList.add(30013)
        mProjectCommandList.add(30014)
        mProjectCommandList.add(30015)
        mProjectCommandList.add(30016)
        mProjectCommandList.add(30018)
        mProjectCommandList.add(30019)
    }

    /**
     * A subscriber is kept only if its list is non-empty and shares no project type: [40001] is
     * accepted, but [40001, 30010] is rejected with a log entry. A later valid subscriber replaces
     * the earlier one, but the earlier types stay listed and now go to the new subscriber.
     */
    fun setModuleJSSubscriber(subscriber: IModuleJSSubscriber) {
        val commandList = subscriber.getCommandList()
        if (commandList.isNotEmpty()) {
            val intersepted = commandList.intersect(mProjectCommandList)
            if (intersepted.isNullOrEmpty()) {
                mModelCommandList.addAll(commandList)
                mModelJSSubscriber = subscriber
            } else {
                Log.e(TAG, "Can't intercept project level command")
            }
        }
    }

    /**
     * Merges the handler types with the project and module lists in a HashSet, so duplicates
     * appear once, and sends the result as a JSON array such as [30005,30010,...]; an absent
     * generic handler adds nothing.
     */
    @JavascriptInterface
    override fun checkCommonType() {
        val genericTypes = mGenericH5Handler?.supportTypes ?: emptyList<Int>()
        val picBookTypes = mPicBookH5Handler!!.supportTypes
        val payTypes = mPayH5Handler!!.supportTypes
        val totalTypes = HashSet<Int>()
        totalTypes.addAll(genericTypes)
        totalTypes.addAll(picBookTypes)
        totalTypes.addAll(payTypes)
        totalTypes.addAll(mProjectCommandList)
        totalTypes.addAll(mModelCommandList)
        val supportTypesJson = mTransferModelGson.toJson(totalTypes)
        setSupportCommonType(supportTypesJson)
    }

    /**
     * Passes the supported command types to the page.
     *
     * @param typeJson
     */
    private fun setSupportCommonType(typeJson: String) {
        mUiHandler.post {
            if (mWebView != null) {
                // evaluateJavascript exists only from KITKAT, so older devices run the same script
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    // An integer array such as [1,2] has no quotes, so it can sit inside the
                    // double quotes and the page receives it as a string argument.
                    mWebView.evaluateJavascript("javascript:window.setSupportCommonType(\"$typeJson\")", null)
                } else {
                    mWebView.loadUrl("javascript:window.setSupportCommonType(\"$typeJson\")")
                }
            }
        }
    }

    /**
     * Any exception from parsing or handling is caught and logged on the UI thread, so one
     * malformed command cannot crash the app.
     */
    @JavascriptInterface
    override fun commonCallback(commandJson: String) {
        Log.d(TAG, commandJson)
        mUiHandler.post {
            try {
                handleH5Command(commandJson)
            } catch (e: Exception) {
                Log.e(TAG, TAG, e)
            }
        }
    }

    /**
     * Blank input and objects without "type" are ignored. Other types go first to the handlers,
     * then to the module subscriber, then to the when block, and a type matched by none of these
     * is dropped silently.
     */
    private fun handleH5Command(json: String) {
        if (StringUtil.isBlank(json)) {
            return
        }
        // Non-object JSON makes this throw, and commonCallback catches the exception.
        val jsonObject: JsonObject = JsonParser().parse(json).asJsonObject
        if (!jsonObject.has("type")) {
            return
        }
        val type = jsonObject.get("type").asInt
        if (BaseModuleConfig.isDebug()) {
            Log.d(TAG, "command : $jsonObject")
        }
        for (sub in mH5HandlerList!!) {
            // This test does not depend on sub, so project and module types skip every handler
            // even when a handler also supports them.
            if (!mProjectCommandList.contains(type) && !mModelCommandList.contains(type)) {
                if (sub.isSupportType(type)) {
                    sub.handleAction(json)
                    return
                }
            }
        }
        if (mModelCommandList.contains(type)) {
            mModelJSSubscriber?.receivedCommand(json)
            return
        }
        when (type) {
            // Replies through picBookGetTokenCallback; a missing device id is sent as an empty
            // string, and the pad flag chooses appKey and deviceClient.
            30005 -> {
               val deviceId: String = ConfigDeviceInfo.getInstance().getUniqueDeviceId() ?: ""
                val jsonData = JSONObject()
                jsonData.put("token", UserSession.instance.tokenId)
                jsonData.put("appVersion", "1.1.0")

                if (UserSession.instance.mIsInRenvivexPad) {
                    jsonData.put("appKey", "picbook-seewopad")
                } else {
                    jsonData.put("appKey", "picbook-android")
                }

                jsonData.put("appUDID", deviceId)
                jsonData.put("deviceClient", if (UserSession.instance.mIsInRenvivexPad) "student-client" else "common-client")
                // "common-account" is sent only when the app is not on the pad and the account is
                // a common one; in every other case "student-account" is sent.
                jsonData.put("loginAccount", if (UserSession.instance.mIsInRenvivexPad || !UserSession.instance.isCommonAccount()) "student-account" else "common-account")
                mWebView!!.let { it.sendBridgeMessage(it.sendBridgeCall("picBookGetTokenCallback", jsonData)) }

            }
            30010 -> {
                Log.d(TAG, " todo PicBookH5Handler.LOGOUT....")
                // Only posts LogoutEvent; the actual logout is left to the subscribers of that
                // event.
                EventBus.getDefault().post(LogoutEvent())
            }
            30013 -> {
                val jsonData = JSONObject()
                // Answers whether the launch came from the login view and then clears the flag, so
                // any later query gets false.
                jsonData.put("fromLoginView", comeFromWelcomePage)
                mWebView!!.let { it.sendBridgeMessage(it.sendBridgeCall("whetherLaunchFromLoginView", jsonData)) }
                comeFromWelcomePage = false
            }
            30014 -> {
                // Runs only for a FragmentActivity context; the update agent is created on first
                // use and reused for later checks.
                if (mContext is FragmentActivity) {
                    if (mMengYouUpdateAgent == null) {
                        mMengYouUpdateAgent = MengYouUpdateAgent(BaseModuleConfig.getInstance().context as Application, true)
                    }
                    UpgradeHelper.checkUpgrade(mContext, mMengYouUpdateAgent!!)
                }
            }
            // Clears the stored share id that 30015 reads and sends to the page.
            30016 -> {
                ConfigBusinessInfo.instance.clearTextBookUnitShareID()
            }
            30015 -> {
                val shareId = ConfigBusinessInfo.instance.getTextBookUnitShareID()
                val jsonData = JSONObject()
                jsonData.put("shareId", shareId)
                mWebView!!.sendBridgeMessage(mWebView.sendBridgeCall("textBookUnitShareId", jsonData))
            }
            30018 -> {
                // Sends the stored eye-care status back to the page through eyeCareStatusCallback.
                val hasEyeCareOpened = ConfigBusinessInfo.instance.getEyeCareStatus()
                val jsonData = JSONObject()
                jsonData.put("hasOpenEyeCare", hasEyeCareOpened)
                mWebView!!.sendBridgeMessage(mWebView.sendBridgeCall("eyeCareStatusCallback", jsonData))
            }
            30019 -> {
                // {"type":30019,"extras":{"openEyeCare":true}} stores true and posts
                // UPDATE_EYE_CARE; if either key is missing, nothing happens.
                if (jsonObject != null && jsonObject.has("extras")) {
                    val extraJson = jsonObject.getAsJsonObject("extras")
                    if (extraJson.has("openEyeCare")) {
                        val status: Boolean = extraJson.get("openEyeCare").asBoolean
                        ConfigBusinessInfo.instance.setEyeCareStatus(status)
                        EventBus.getDefault().post(TaskEvent(TaskEvent.UPDATE_EYE_CARE))
                    }
                }
            }
        }
    }

    /**
     * Only creates the callback that initH5Handler hands to the generic handler, so it must run
     * first.
     */
    private fun handleGenericH5Command() {
        mIH5GenericCallback = GenericCallback()
    }
}
