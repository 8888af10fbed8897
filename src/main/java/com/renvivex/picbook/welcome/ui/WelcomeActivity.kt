/*
 * The login entry screen. Buttons open WeChat authorization, phone login and account login, and in
 * a pad the pad-token login starts without a tap. A WeChat answer arrives as a broadcast to
 * mWxAuthReceiver, which keeps the code and asks WelcomeViewModel to log in. Each outcome returns
 * through liveLoginResult, which chooses between the main page, phone binding and a retry toast.
 * The receiver stays registered from onCreate to onDestroy.
 */
package com.renvivex.picbook.welcome.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvivex.mobile.util.ToastUtil
import com.renvivex.picbook.R
import com.renvivex.picbook.analytics.FridayConstant
import com.renvivex.picbook.base.BaseNavigationBarActivity
import com.renvivex.picbook.base.ErrorCode
import com.renvivex.picbook.base.PicbookJSSubscriber
import com.renvivex.picbook.base.UserSession
import com.renvivex.picbook.base.friday.FridayEventHelper
import com.renvivex.picbook.helper.MainPageHelper
import com.renvivex.picbook.login.ui.EasiClassLoginActivity
import com.renvivex.picbook.login.ui.PhoneLoginActivity
import com.renvivex.picbook.welcome.viewmodel.WelcomeViewModel
import com.renvivex.picbook.wx.WeiXinBindHelper
import com.renvivex.picbook.wx.WeiXinConstant

/**
 * 登录注册页: WeChat login (the auth answer comes back as WXEntryActivity's broadcast), phone login, account
 * login, and in a pad the login with the pad's token.
 */
class WelcomeActivity : BaseNavigationBarActivity() {

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, WelcomeActivity::class.java))
        }

        /**
         * Re-login: clears the task, so no screen of the ended session stays under this one.
         */
        fun goToSelf(context: Context) {
            val intent = Intent(context, WelcomeActivity::class.java)
            // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with FLAG_ACTIVITY_NEW_TASK, and
            // NEW_TASK also lets a context that is not an activity start this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            context.startActivity(intent)
        }
    }

    private lateinit var mViewModel: WelcomeViewModel
    /**
     * Kept from the latest WeChat answer, so that a USER_NOT_EXIST result can hand the same code
     * to PhoneLoginActivity for binding.
     */
    private var mWxAuthCode: String? = null

    private val mWxAuthReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val code = intent.getStringExtra(WeiXinConstant.WX_AUTH_CODE)
            // A missing status extra defaults to WX_AUTH_VALUE_ERROR. Only an explicit OK with a
            // non-blank code starts a login; any other broadcast is dropped without notice.
            if (intent.getIntExtra(WeiXinConstant.WX_AUTH_STATUS, WeiXinConstant.WX_AUTH_VALUE_ERROR) == WeiXinConstant.WX_AUTH_VALUE_OK && !code.isNullOrBlank()) {
                mWxAuthCode = code
                mViewModel.liveLoading.value = true
                mViewModel.loginWithWeChat(code)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarVisibility(View.GONE)
        setContentLayout(R.layout.welcome_activity)
        mViewModel = ViewModelProviders.of(this).get(WelcomeViewModel::class.java)
        bindViewModel(mViewModel)
        FridayEventHelper.onEvent(FridayConstant.ACCESS_WELCOME)
        // every login starts here: the main page it opens answers 30013 "from the login view" once
        PicbookJSSubscriber.comeFromWelcomePage = true

        findViewById<View>(R.id.welcome_wx_login_btn).setOnClickListener {
            FridayEventHelper.onEvent(FridayConstant.WELCOME_CLICK_WX_LOGIN)
            WeiXinBindHelper.startBindAction(this, null)
        }
        findViewById<View>(R.id.welcome_phone_login_btn).setOnClickListener {
            FridayEventHelper.onEvent(FridayConstant.WELCOME_CLICK_PHNE)
            PhoneLoginActivity.start(this, "")
        }
        findViewById<View>(R.id.welcome_student_login_btn).setOnClickListener {
            FridayEventHelper.onEvent(FridayConstant.WELCOME_CLICK_STUDENT_ACCOUNT)
            EasiClassLoginActivity.start(this)
        }

        // Both logins started on this screen, WeChat and the pad token, report here. 0 opens the
        // main page and any other code shows the retry toast. For USER_NOT_EXIST, mWxAuthCode is
        // null unless a WeChat answer came first, so a pad-token login with that code shows
        // nothing.
        mViewModel.liveLoginResult.observe(this, Observer { code ->
            when (code) {
                null -> {}
                0 -> MainPageHelper.goToMainPage(this)
                // A WeChat account with no user yet binds a phone number first
                ErrorCode.USER_NOT_EXIST -> mWxAuthCode?.let { PhoneLoginActivity.start(this, it) }
                else -> ToastUtil.showToast(this, R.string.net_error_and_retry)
            }
        })

        val filter = IntentFilter(WeiXinConstant.WX_AUTH_BROADCAST_ACTION)
        // The flag argument of registerReceiver exists only from API 33, where
        // RECEIVER_NOT_EXPORTED limits the receiver to broadcasts from within the app. Older
        // versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mWxAuthReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(mWxAuthReceiver, filter)
        }

        // Runs last in onCreate, after the observer and the receiver are in place, so the
        // pad-token login's result reaches the same handler.
        if (UserSession.getInstance().mIsInRenvivexPad) {
            mViewModel.loginWithStudentToken()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate. Without it, the receiver would outlive the
        // activity.
        unregisterReceiver(mWxAuthReceiver)
    }
}
