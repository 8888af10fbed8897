/*
 * Names the same account calls as LoginApi, method for method, but takes plain fields instead of a
 * RequestBody, so an implementation must build each body itself. The captcha key, captcha and
 * WeChat phone and code parameters may be null.
 */
package com.renvivex.picbook.base.net.service.api

import com.renvivex.picbook.base.db.entity.UserEntity
import com.renvivex.picbook.base.net.HttpResult
import com.renvivex.picbook.base.net.entity.CaptchaEntity
import io.reactivex.Observable

interface ILoginApi {

    fun getVerifyCode(type: String, phone: String, captchaKey: String?, captcha: String?): Observable<HttpResult<Any>>

    fun getPictureVerifyCode(): Observable<HttpResult<CaptchaEntity>>

    fun loginWithVerifyCode(phone: String, verifyCode: String): Observable<HttpResult<UserEntity>>

    fun loginWithWeChat(authCode: String, phone: String?, verifyCode: String?): Observable<HttpResult<UserEntity>>

    fun loginWidthEasiClass(account: String, password: String, key: String?, captcha: String?): Observable<HttpResult<UserEntity>>

    fun logout(): Observable<HttpResult<Void>>

    fun loginWithTokenForStudentPad(token: String): Observable<HttpResult<UserEntity>>
}
