/*
 * Holds login state shared between screens: the entered phone number, a pending WeChat auth code,
 * a resend flag and the logged-in user, which InputVerifyCodeViewModel reads and writes. It also
 * requests a texted verify code guarded by a picture captcha and posts 0 on success or the error
 * code.
 */
package com.renvivex.picbook.login.viewmodel

import androidx.lifecycle.MutableLiveData
import com.renvivex.picbook.base.BaseViewModel
import com.renvivex.picbook.base.db.entity.UserEntity
import com.renvivex.picbook.base.net.IGetDataCallback
import com.renvivex.picbook.login.repository.LoginRepository

class PhoneLoginViewModel : BaseViewModel() {
    val livePhoneNumber = MutableLiveData<String?>()
    var loadingDisplayStatus: MutableLiveData<Boolean> = MutableLiveData()
    var toastDisplayStatus: MutableLiveData<Boolean> = MutableLiveData()
    // The WeChat auth code of a WeChat login that binds a phone
    private var wxAuthCode: String? = null
    /**
     * Only stored and returned here; another screen sets and reads it.
     */
    private var countDownShouldReSend = false

    val liveUserInfo = MutableLiveData<UserEntity?>()
    var liveMessageVerifyCodeResult = MutableLiveData<Int>()

    private val mLoginRepository = LoginRepository()

    fun setWxAuthCode(code: String) {
        wxAuthCode = code
    }

    fun getWxAuthCode(): String? = wxAuthCode

    fun getCountDownShouldReSend() = countDownShouldReSend

    fun setCountDownShouldReSend(reSend: Boolean) {
        countDownShouldReSend = reSend
    }

    private val mVerifyCodeHelper = VerifyCodeHelper(mLoginRepository)

    fun getVerifyCode(phone: String, captchaKey: String, captchaCode: String) {
        mVerifyCodeHelper.getVerifyCode(phone, captchaKey, captchaCode, object : IGetDataCallback<Any?> {
            override fun onSuccess(result: Any?) {
                // 0 means the code was sent; onError posts the repository's code in its place.
                liveMessageVerifyCodeResult.value = 0
            }

            override fun onError(code: Int, message: String?) {
                liveMessageVerifyCodeResult.value = code
            }
        })
    }

    companion object {
        private const val TAG = "phone-login"
    }
}
