/*
 * Runs the full-screen main web page. Two static entry points launch it, either with a page URL
 * and bar colours or with an H5 module URL and JSON params. CLEAR_TOP with SINGLE_TOP hands a
 * launch to an instance already running in the task through onNewIntent, which forwards a module
 * request to the page as an openH5Module bridge call. Page commands go to a MainPageJSSubscriber,
 * and UserSession hears when the page opens and closes.
 */
package com.renvivex.picbook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.renvivex.mobile.socialshare.SocialShareImpl
import com.renvivex.picbook.base.IModuleJSSubscriber
import com.renvivex.picbook.base.PicBookWebActivity
import com.renvivex.picbook.base.UserSession
import com.renvivex.picbook.base.event.TaskEvent
import com.zhy.m.permission.PermissionDenied
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject

/**
 * 主页
 */
class MainPageWebActivity : PicBookWebActivity() {
    companion object {
        private const val TAG = "MainPageWebActivity"

        /**
         * 入口
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, MainPageWebActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("isFull", true)
            intent.putExtra("barColor", "#75B571")
            intent.putExtra("barElementColor", "#FFFFFF")
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            // A non-Activity context, such as the Application, has no task of its own, so
            // startActivity needs NEW_TASK there.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

        /**
         * 打开H5模块
         */
        fun startToModule(context: Context, moduleUrl: String, params: String?) {
            val intent = Intent(context, MainPageWebActivity::class.java)
            // Unlike start, this sets no url, full-screen or bar colour extras.
            intent.putExtra("module_url", moduleUrl)
            intent.putExtra("params", params)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        setTitleBarVisibility(View.GONE)
        setProgressVisible(false)
        EventBus.getDefault().post(TaskEvent(TaskEvent.UPDATE_EYE_CARE))
        // This is paired with onMainPageClosed in destroyPage.
        UserSession.getInstance().onMainPageOpened()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null){
            val moduleUrl = intent.getStringExtra("module_url")
            // Intents without a module URL, such as those from start, make this override send
            // nothing.
            if (!moduleUrl.isNullOrBlank()){
                //打开模块
                val params = intent.getStringExtra("params")
                // If there is no current web view, the module request is dropped.
                if (getCurrentWebView() != null) {
                    // Non-blank params that is not JSON object text, e.g. "abc", makes JSONObject
                    // throw a JSONException.
                    val callbackData = JSONObject()
                    callbackData.put("module", moduleUrl)
                    // params is JSON object text; none gives an empty object.
                    callbackData.put("params", if (params.isNullOrBlank()) JSONObject() else JSONObject(params))
                    val call = getCurrentWebView()!!.sendBridgeCall("openH5Module", callbackData)
                    getCurrentWebView()!!.sendBridgeMessage(call)
                }
            }
        }
    }

    override fun destroyPage(): Boolean {
        // The close is reported only when the base class returns false, yet this method always
        // returns true.
        if (!super.destroyPage()) {
            UserSession.getInstance().onMainPageClosed()
        }
        return true
    }

    /**
     * This binds a denial of request code 19 to this method, matching the denied branch in the
     * permission proxy.
     */
    @PermissionDenied(19)
    override fun requestAudioFailure() {
        super.requestAudioFailure()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is also passed to the social share helper so its Tencent callbacks receive
        // it.
        SocialShareImpl.onTencentActivityResultData(requestCode, resultCode, data)
    }

    /**
     * Each call builds a new subscriber bound to requireWebView().
     */
    override fun getModuleJSSubscriber(): IModuleJSSubscriber? {
        return MainPageJSSubscriber(requireWebView())
    }
}
