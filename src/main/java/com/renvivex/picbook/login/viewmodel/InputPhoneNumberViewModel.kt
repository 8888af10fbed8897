/*
 * Requests a phone verification code through VerifyCodeHelper, with an optional captcha key and
 * value, and posts 0 on success or the error code on failure. Both outcomes write the phone into a
 * shared PhoneLoginViewModel. setCommonViewModel must therefore run before any getVerifyCode, or
 * reading the lateinit field throws UninitializedPropertyAccessException.
 */
package com.renvivex.picbook.login.viewmodel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.renvivex.picbook.base.BaseViewModel
import com.renvivex.picbook.base.net.IGetDataCallback
import com.renvivex.picbook.login.repository.LoginRepository

class InputPhoneNumberViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "input-phone"
    }

    val liveGetVerifyCodeResult = MutableLiveData<Int>()
    private lateinit var mPhoneLoginViewModel: PhoneLoginViewModel
    private val mLoginRepository = LoginRepository()
    /**
     * The helper is built on the same repository instance this view model holds.
     */
    private val mVerifyCodeHelper = VerifyCodeHelper(mLoginRepository)

    fun setCommonViewModel(phoneLoginViewModel: PhoneLoginViewModel) {
        mPhoneLoginViewModel = phoneLoginViewModel
    }

    fun getVerifyCode(phone: String) {
        // With no captcha, both captcha arguments are passed as null.
        getVerifyCode(phone, null, null)
    }

    fun getVerifyCode(phone: String, captchaKey: String?, captchaValue: String?) {
        liveLoading.value = true
        mVerifyCodeHelper.getVerifyCode(phone, captchaKey, captchaValue,
                object : IGetDataCallback<Any> {
                    override fun onSuccess(result: Any?) {
                        liveLoading.value = false
                        mPhoneLoginViewModel.livePhoneNumber.value = phone
                        liveGetVerifyCodeResult.value = 0
                    }

                    override fun onError(code: Int, message: String?) {
                        Log.d(TAG, "onError code $code - message $message")
                        liveLoading.value = false
                        // The phone is stored even on error, so the shared view model keeps the
                        // last number tried, for example for a captcha retry.
                        mPhoneLoginViewModel.livePhoneNumber.value = phone
                        liveGetVerifyCodeResult.value = code
                    }
                })
    }
}
