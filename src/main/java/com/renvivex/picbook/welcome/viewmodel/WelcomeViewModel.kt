/*
 * Drives the welcome screen by requesting the pre-login configuration and running either a WeChat
 * login or a login with the pad token held in UserSession, publishing each outcome through
 * LiveData fields. Both logins report success as 0 and failure as the error code in
 * liveLoginResult, so that field alone doesn't show which login produced it. Callbacks set
 * LiveData.value directly, so they must arrive on the main thread.
 */
package com.renvivex.picbook.welcome.viewmodel

import androidx.lifecycle.MutableLiveData
import com.renvivex.picbook.base.BaseViewModel
import com.renvivex.picbook.base.UserSession
import com.renvivex.picbook.base.db.entity.UserEntity
import com.renvivex.picbook.base.net.IGetDataCallback
import com.renvivex.picbook.base.net.entity.WelcomeConfigEntity
import com.renvivex.picbook.login.repository.LoginRepository
import com.renvivex.picbook.welcome.repository.WelcomeRepository

class WelcomeViewModel : BaseViewModel() {
    companion object {
        private const val TAG = "welcome"
    }
    private val mWelcomeRepository = WelcomeRepository()
    private val mLoginRepository = LoginRepository()

    /**
     * 登录结果
     */
    val liveLoginResult: MutableLiveData<Int?> = MutableLiveData()
    /**
     * 系统配置
     */
    val liveSystemConfig: MutableLiveData<WelcomeConfigEntity?> = MutableLiveData()

    /**
     * 通过学平台凭证登录结果
     */
    val liveRenvivexPadLoginResult: MutableLiveData<Boolean?> = MutableLiveData()

    /**
     * 获取登录前配置
     *
     */
    fun getSystemConfigBeforeLogin() {
        mWelcomeRepository.getSystemConfigBeforeLogin(object : IGetDataCallback<WelcomeConfigEntity?> {
            override fun onSuccess(entity: WelcomeConfigEntity?) {
                // A failed request also posts null, so observers can't tell a failure from a null
                // configuration.
                liveSystemConfig.value = entity
            }

            override fun onError(code: Int, message: String?) {
                liveSystemConfig.value = null
            }
        })
    }

    /**
     * 微信登录
     *
     * @param code
     */
    fun loginWithWeChat(code: String) {
        mLoginRepository.loginWithWeChat(
            code,
            null,
            null,
            object : IGetDataCallback<UserEntity?> {
                override fun onSuccess(entity: UserEntity?) {
                    // Loading is cleared on both outcomes before the result is published.
                    liveLoading.value = false
                    liveLoginResult.value = 0
                }

                override fun onError(code: Int, message: String?) {
                    liveLoading.value = false
                    // Here `code` is the callback's error code, shadowing the WeChat code
                    // parameter.
                    liveLoginResult.value = code
                }
            })
    }

    fun loginWithStudentToken() {
        val renvivexPadToken = UserSession.getInstance().mRenvivexPadToken
        // A null or empty token returns false at once without a request and leaves liveLoginResult
        // unchanged.
        if (renvivexPadToken.isNullOrEmpty()) {
            liveRenvivexPadLoginResult.value = false
            return
        }
        mLoginRepository.loginWithTokenForStudentPad(
            renvivexPadToken,
            object : IGetDataCallback<UserEntity?> {
                override fun onSuccess(entity: UserEntity?) {
                    // Unlike the WeChat login, neither branch touches liveLoading.
                    liveLoginResult.value = 0
                    liveRenvivexPadLoginResult.value = true
                }

                override fun onError(code: Int, message: String?) {
                    // liveLoginResult is set first, so an observer reacting to the boolean already
                    // sees the error code.
                    liveLoginResult.value = code
                    liveRenvivexPadLoginResult.value = false
                }
            })
    }


}
