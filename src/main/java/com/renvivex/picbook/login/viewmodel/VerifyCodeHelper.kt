/*
 * Forwards verification code requests to LoginRepository, picking the overload with captcha
 * arguments only when both are present, and passes picture captcha requests straight through.
 */
package com.renvivex.picbook.login.viewmodel

import com.renvivex.mobile.util.StringUtil
import com.renvivex.picbook.base.net.IGetDataCallback
import com.renvivex.picbook.base.net.entity.CaptchaEntity
import com.renvivex.picbook.login.repository.LoginRepository

/**
 * Description: 获取验证码类
 */
class VerifyCodeHelper(private val loginRepository: LoginRepository) {

    fun getVerifyCode(phone: String, captchaKey: String?, captchaValue: String?, callback: IGetDataCallback<Any>?) {
        // A blank phone returns silently, so the callback is never invoked.
        if (StringUtil.isBlank(phone)) {
            return
        }
        // If either captcha value is blank, both are dropped.
        if (StringUtil.isBlank(captchaKey) || StringUtil.isBlank(captchaValue)) {
            loginRepository.getVerifyCode(phone, callback)
        } else {
            loginRepository.getVerifyCode(phone, captchaKey!!, captchaValue!!, callback)
        }
    }

    fun getPictureVerifyCode(callback: IGetDataCallback<CaptchaEntity>) {
        loginRepository.getPictureVerifyCode(callback)
    }
}
