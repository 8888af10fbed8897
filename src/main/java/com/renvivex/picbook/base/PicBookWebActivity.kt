package com.renvivex.picbook.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import com.zhy.m.permission.MPermissions

/**
 * H5 页面: 加载 url, 装上 JS 桥 care (PicbookJSSubscriber + 模块订阅者)
 */
open class PicBookWebActivity : BaseWebActivity() {

    companion object {
        fun start(context: Context, url: String, isFull: Boolean, barColor: String) {
            val intent = Intent(context, PicBookWebActivity::class.java)
            intent.putExtra(BaseConstant.KEY_URL, url)
            intent.putExtra(BaseConstant.KEY_IS_FULL, isFull)
            intent.putExtra(BaseConstant.KEY_BAR_COLOR, barColor)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        fun launch(context: Context, url: String, isFull: Boolean) {
            start(context, url, isFull, "#FFFFFF")
        }
    }

    private var mWebView: BaseWebView? = null
    private var mDestroyed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        addContentView(R.layout.picbook_web_activity)
        mWebView = findViewById(R.id.picbook_web_view)
        setupBars()

        val jsSubscriber = PicbookJSSubscriber(this, mWebView)
        getModuleJSSubscriber()?.let { jsSubscriber.setModuleJSSubscriber(it) }
        requireWebView().setJsCallback(jsSubscriber)

        val url = intent.getStringExtra(BaseConstant.KEY_URL)
        if (!url.isNullOrBlank()) {
            requireWebView().loadUrl(url)
        }
    }

    /**
     * Full screen draws the page under the status bar; the bar colours come from the extras.
     */
    private fun setupBars() {
        if (intent.getBooleanExtra(BaseConstant.KEY_IS_FULL, false)) {
            displayContainer.showFullScreen()
        } else {
            displayContainer.showBelowStatusBar()
        }
        try {
            intent.getStringExtra(BaseConstant.KEY_BAR_COLOR)?.let { setStatusBarColor(Color.parseColor(it)) }
            intent.getStringExtra(BaseConstant.KEY_BAR_ELEMENT_COLOR)?.let {
                navigationBar.setStatusBarElementColor(Color.parseColor(it))
            }
        } catch (e: IllegalArgumentException) {
            // a colour the page sent that does not parse keeps the default bar
        }
    }

    /** 模块级 JS 命令的订阅者, 子类提供 */
    open fun getModuleJSSubscriber(): IModuleJSSubscriber? {
        return null
    }

    override fun getWebView(): BaseWebView? {
        return mWebView
    }

    fun getCurrentWebView(): BaseWebView? {
        return mWebView
    }

    fun requireWebView(): BaseWebView {
        return mWebView!!
    }

    fun setProgressVisible(visible: Boolean) {
        mWebView?.setProgressVisible(visible)
    }

    /**
     * The user refused the microphone (request code 19): the page is told.
     */
    open fun requestAudioFailure() {
        mWebView?.let { it.sendBridgeMessage(it.sendBridgeRequest("notifyRefuseAudioPermission")) }
    }

    /**
     * Releases the web view once. (Not named destroy: the android-all Context the build compiles
     * against has a hidden destroy() of its own.)
     *
     * @return true when it was already released
     */
    open fun destroyPage(): Boolean {
        if (mDestroyed) {
            return true
        }
        mDestroyed = true
        mWebView?.destroy()
        mWebView = null
        return false
    }

    override fun onDestroy() {
        destroyPage()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        MPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}
