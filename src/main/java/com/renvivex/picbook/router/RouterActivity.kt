/*
 * Acts as a short-lived entry screen that routes an incoming push payload or deep-link URI and
 * then closes. onCreate runs the steps in a fixed order. First, dispatch hands the data to
 * RouterViewModel. Next, receiveRouterData checks the user session, opening the guide screen or
 * posting a SessionDiedEvent, and calls finish. Last, killSelfDelay posts a delayed finish through
 * a main-looper Handler, and onDestroy removes that message.
 */
package com.renvivex.picbook.router

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.renvivex.picbook.R
import com.renvivex.picbook.base.BaseConstant
import com.renvivex.picbook.base.BaseNavigationBarActivity
import com.renvivex.picbook.base.UserSession
import com.renvivex.picbook.base.event.SessionDiedEvent
import com.renvivex.picbook.guide.ui.GuideActivity
import com.renvivex.picbook.push.PushConstant
import org.greenrobot.eventbus.EventBus

/**
 * 本Activity用于统一分发消息，数据来源（uri|收到新push消息）
 */
class RouterActivity : BaseNavigationBarActivity() {

    companion object {
        private const val TAG = "router"
        /**
         * Delay in milliseconds, five seconds, before the fallback finish fires.
         */
        private const val MSG_RE_KILL_SELF_DELAY = 5000L
    }

    private lateinit var mViewModel: RouterViewModel

    /**
     * Bound to the main looper so finish runs on the UI thread; only MSG_RE_KILL_SELF messages
     * act, and others are ignored.
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            if (BaseConstant.MSG_RE_KILL_SELF == msg?.what) {
                finish()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentLayout(R.layout.uri_router_activity)
        setNavigationBarVisibility(View.GONE)
        setStatusBarVisibility(View.VISIBLE)
        // The view model has to exist before dispatch, which uses it right away.
        mViewModel = ViewModelProviders.of(this)[RouterViewModel::class.java]
        dispatch()
        receiveRouterData()
        killSelfDelay()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending delayed finish so the handler does not call finish on an activity that
        // is already destroyed.
        mHandler.removeMessages(BaseConstant.MSG_RE_KILL_SELF)
    }

    private fun dispatch() {
        // Push launches carry from == "from_push", set by PushReceiver; any other launch is
        // treated as a URI deep link taken from intent.data.
        if ("from_push" == intent.getStringExtra("from")) {
            val pushContent: String? = intent.getStringExtra(PushConstant.EXTRAS)
            // A null or blank payload is skipped, since handlePushData parses its argument as
            // JSON.
            if (!pushContent.isNullOrBlank()) {
                mViewModel.handlePushData(pushContent)
            }
        } else {
            intent.data?.let {
                mViewModel.handleUriData(it)
            }
        }
    }

    private fun receiveRouterData() {
        if (UserSession.instance.isSessionNeverActivate()) { // 用户未激活过，跳转到激活页
            val guideIntent = Intent(this@RouterActivity, GuideActivity::class.java)
            guideIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(guideIntent)
        } else if (UserSession.instance.isSessionDied()) {
            // 激活过但是过期了，提示用户重启
            EventBus.getDefault().post(SessionDiedEvent())
        }
        // Runs on every path, whether or not the guide screen was started or the event posted.
        finish()
    }

    // 兜底：延时关闭自身
    private fun killSelfDelay() {
        mHandler.sendEmptyMessageDelayed(BaseConstant.MSG_RE_KILL_SELF, MSG_RE_KILL_SELF_DELAY)
    }


}
