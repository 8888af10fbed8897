/*
 * Shows the start-up screen, asks GuideViewModel for the pre-login system config, and decides
 * where to go once that request answers. The observer registered in initObserver copies the
 * config's URLs into ConfigServerInfo.holder. It then starts a 500 ms delayed check of
 * UserSession, which opens the main page when a logged-in user is stored and the welcome screen
 * otherwise. The delayed check lives on mHandler, and onDestroy removes it.
 */
package com.renvivex.picbook.guide.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvivex.picbook.R
import com.renvivex.picbook.base.BaseNavigationBarActivity
import com.renvivex.picbook.base.UserSession
import com.renvivex.picbook.base.friday.FridayEventHelper
import com.renvivex.picbook.base.config.ConfigServerInfo
import com.renvivex.picbook.base.net.entity.WelcomeConfigEntity
import com.renvivex.picbook.guide.viewmodel.GuideViewModel
import com.renvivex.picbook.helper.MainPageHelper
import com.renvivex.picbook.welcome.ui.WelcomeActivity

class GuideActivity : BaseNavigationBarActivity() {
    private lateinit var mViewModel: GuideViewModel
    /**
     * Created with the activity on the main thread, so the delayed routing runnable also runs on
     * the UI thread.
     */
    private val mHandler = Handler()

    companion object {
        private const val TAG = "guide"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The app is already running and was only brought to front: drop this instance
        if (intent != null && intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            finish()
            return
        }
        FridayEventHelper.onEvent("app_start")
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        setContentLayout(R.layout.guide_activity)
        setStatusBarColor(Color.BLACK)
        // initObserver assigns the lateinit mViewModel, so it must run before
        // initSystemConfigBeforeLogin uses it.
        initObserver()
        initSystemConfigBeforeLogin()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The delayed login check goes with this screen; a recreated one posts its own.
        mHandler.removeCallbacksAndMessages(null)
        release()
    }

    private fun initObserver() {
        mViewModel = ViewModelProviders.of(this).get(GuideViewModel::class.java)
        mViewModel.liveSystemConfig.observe(this, object : Observer<WelcomeConfigEntity> {
            override fun onChanged(entity: WelcomeConfigEntity?) {
                // A null entity, sent when loading fails, keeps whatever URLs the holder already
                // had, but routing still goes ahead.
                if (entity != null) {
                    ConfigServerInfo.holder.h5Url = entity.picbookUrl
                    ConfigServerInfo.holder.userProtocolUrl = entity.userProtocolUrl
                }
                mayILoginDirectly()
            }
        })
    }

    private fun initSystemConfigBeforeLogin() {
        mViewModel.getSystemConfigBeforeLogin()
    }

    private fun mayILoginDirectly() {
        mHandler.postDelayed(Runnable {
            val token = UserSession.getInstance().tokenId
            val info = UserSession.getInstance().userInfo
            // Both parts are needed: for example, a stored token with null user info, or info with
            // a blank token, leads to the welcome screen.
            if (info != null && !token.isNullOrBlank()) {
                // uid is force-unwrapped here, so a stored user info with a null uid throws at
                // this point.
                UserSession.getInstance().setPushInfo(info.uid!!)
                MainPageHelper.goToMainPage(this)
            } else {
                WelcomeActivity.start(this)
                finish()
            }
        }, 500L)
    }
}
