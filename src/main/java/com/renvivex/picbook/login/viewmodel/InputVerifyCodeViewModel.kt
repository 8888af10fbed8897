/*
 * Drives the screen where a user enters a texted verify code: it asks for a code, counts down the
 * wait before another request, and logs in. A successful code request posts 0 and starts a
 * 60-second CountDownTimer that publishes the whole seconds left, then a finished flag. Both login
 * paths call LoginRepository, toggle liveLoading, store the user (or null) in the shared
 * PhoneLoginViewModel and post 0 or the error code. setCommonViewModel must run before any login
 * call, and onCleared stops the timer.
 */
package com.renvivex.picbook.login.viewmodel

import android.os.CountDownTimer
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.renvivex.mobile.util.StringUtil
import com.renvivex.picbook.base.BaseViewModel
import com.renvivex.picbook.base.db.entity.UserEntity
import com.renvivex.picbook.base.net.IGetDataCallback
import com.renvivex.picbook.login.repository.LoginRepository

class InputVerifyCodeViewModel : BaseViewModel() {
    val liveVerifyCodeCountDown = MutableLiveData<Int>()
    val liveVerifyCodeCountDownFinished = MutableLiveData<Boolean>()
    val liveGetVerifyCodeResult = MutableLiveData<Int>()
    val liveLoginResult = MutableLiveData<Int>()

    /**
     * Shared with the other login screens; reading it before setCommonViewModel throws
     * UninitializedPropertyAccessException, which loginWithVerifyCode and both login callbacks do.
     */
    private lateinit var mPhoneLoginViewModel: PhoneLoginViewModel

    private val mLoginRepository = LoginRepository()

    private val mVerifyCodeHelper = VerifyCodeHelper(mLoginRepository)

    private var mCountDownTimer: CountDownTimer? = null

    fun setCommonViewModel(phoneLoginViewModel: PhoneLoginViewModel) {
        mPhoneLoginViewModel = phoneLoginViewModel
    }

    override fun onCleared() {
        super.onCleared()
        mCountDownTimer?.cancel()
        mCountDownTimer = null
    }

    fun startCountDown() {
        // Dropping the old timer first keeps a repeated request from leaving two timers posting
        // ticks to the same LiveData.
        mCountDownTimer?.cancel()
        mCountDownTimer = object: CountDownTimer(DEFAULT_COUNT_DOWN_AMOUNT, 1000) {
            override fun onFinish() {
                liveVerifyCodeCountDownFinished.value = true
            }

            override fun onTick(millisUntilFinished: Long) {
                // Whole seconds, rounded down: 59,990 ms left posts 59 and 999 ms posts 0.
                liveVerifyCodeCountDown.value = (millisUntilFinished/1000).toInt()
            }

        }
        mCountDownTimer?.start()
    }

    fun loginWithVerifyCode(verifyCode: String) {
        val phone = mPhoneLoginViewModel.livePhoneNumber.value
        // When StringUtil.isBlank reports the shared phone blank, nothing is sent and neither
        // loading nor a result is posted.
        if (StringUtil.isBlank(phone)) {
            return
        }
        liveLoading.value = true
        mLoginRepository.loginWithVerifyCode(phone!!, verifyCode, object : IGetDataCallback<UserEntity> {
            override fun onSuccess(result: UserEntity?) {
                liveLoading.value = false
                mPhoneLoginViewModel.liveUserInfo.value = result
                // 0 marks success; onError posts the repository's code instead, so observers tell
                // the outcome from this value.
                liveLoginResult.value = 0
            }

            override fun onError(code: Int, message: String?) {
                liveLoading.value = false
                // Clearing the shared user on failure keeps a user from an earlier login from
                // looking current.
                mPhoneLoginViewModel.liveUserInfo.value = null
                liveLoginResult.value = code
            }
        })
    }

    fun loginWithWeChat(
        code: String, phone: String?, verifyCode: String?
    ) {
        liveLoading.value = true
        // Phone and verify code may be null and are passed to the repository unchanged.
        mLoginRepository.loginWithWeChat(code, phone, verifyCode, object : IGetDataCallback<UserEntity?> {
            override fun onSuccess(result: UserEntity?) {
                liveLoading.value = false
                mPhoneLoginViewModel.liveUserInfo.value = result
                liveLoginResult.value = 0
            }

            override fun onError(code: Int, message: String?) {
                liveLoading.value = false
                mPhoneLoginViewModel.liveUserInfo.value = null
                liveLoginResult.value = code
            }
        })
    }

    fun getVerifyCode(phone: String) {
        // No captcha key or value is sent on this path.
        getVerifyCode(phone, null, null)
    }

    fun getVerifyCode(phone: String, captchaKey: String?, captchaValue: String?) {
        mVerifyCodeHelper.getVerifyCode(phone, captchaKey, captchaValue, object : IGetDataCallback<Any> {
            override fun onSuccess(result: Any?) {
                liveGetVerifyCodeResult.value = 0
                // The wait starts only after a code is sent, so a failed request leaves the user
                // free to ask again at once.
                startCountDown()
            }

            override fun onError(code: Int, message: String?) {
                Log.d(TAG, "onError code $code - message $message")
                liveGetVerifyCodeResult.value = code
            }
        })
    }

    companion object {
        private const val TAG = "input-verify"
        /**
         * 60 seconds in milliseconds; with the 1000 ms interval the timer ticks about once a
         * second.
         */
        private const val DEFAULT_COUNT_DOWN_AMOUNT = 60 * 1000L
    }
}
