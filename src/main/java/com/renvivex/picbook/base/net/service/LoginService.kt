/*
 * Implements ILoginApi by putting each login call's arguments into a JSON object, serialising it
 * as an application/json RequestBody and passing it to the matching LoginApi Retrofit method,
 * while calls without arguments delegate directly. Each method returns the Retrofit Observable
 * unchanged, so the HTTP request starts only when the caller subscribes, and errors arrive through
 * that stream. The LoginApi proxy is created once per service from the shared OkHttpNetManager
 * Retrofit instance.
 */
package com.renvivex.picbook.base.net.service

import com.google.gson.JsonObject
import com.renvivex.mobile.net.OkHttpNetManager
import com.renvivex.mobile.util.StringUtil
import com.renvivex.picbook.base.db.entity.UserEntity
import com.renvivex.picbook.base.net.HttpResult
import com.renvivex.picbook.base.net.api.LoginApi
import com.renvivex.picbook.base.net.entity.CaptchaEntity
import com.renvivex.picbook.base.net.service.api.ILoginApi
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody

class LoginService : ILoginApi {

    private val loginApi = OkHttpNetManager.instance.retrofit.create(LoginApi::class.java)

    override fun getVerifyCode(type: String, phone: String, captchaKey: String?, captcha: String?): Observable<HttpResult<Any>> {
        val entityJson = JsonObject().apply {
            addProperty("type", type)
            addProperty("phone", phone)
            // The captcha sub-object is sent only when both the key and the captcha are non-blank;
            // if either is missing, the body holds just type and phone.
            if (!StringUtil.isBlank(captchaKey) && !StringUtil.isBlank(captcha)) {
                add("captcha", JsonObject().apply {
                    addProperty("key", captchaKey)
                    addProperty("captcha", captcha)
                })
            }
        }

        val requestBody = RequestBody.create(MediaType.parse("application/json"), entityJson.toString())

        return loginApi.getVerifyCode(requestBody)
    }

    override fun getPictureVerifyCode(): Observable<HttpResult<CaptchaEntity>> {
        return loginApi.getPictureVerifyCode()
    }

    /**
     * The code is sent under the field name dynamicCode, the same name that loginWithWeChat uses.
     */
    override fun loginWithVerifyCode(phone: String, verifyCode: String): Observable<HttpResult<UserEntity>> {
        val entityJson = JsonObject().apply {
            addProperty("phone", phone)
            addProperty("dynamicCode", verifyCode)
        }

        val requestBody = RequestBody.create(MediaType.parse("application/json"), entityJson.toString())

        return loginApi.loginWithVerifyCode(requestBody)
    }

    override fun loginWithWeChat(authCode: String, phone: String?, verifyCode: String?): Observable<HttpResult<UserEntity>> {
        val entityJson = JsonObject().apply {
            addProperty("wechatAuthCode", authCode)
            // Gson's addProperty stores a null String as JSON null, and JsonObject.toString writes
            // nulls, so a missing phone or code is sent as an explicit null field rather than left
            // out.
            addProperty("phone", phone)
            addProperty("dynamicCode", verifyCode)
        }

        val requestBody = RequestBody.create(MediaType.parse("application/json"), entityJson.toString())

        return loginApi.loginWithWeChat(requestBody)
    }

    override fun loginWidthEasiClass(account: String, password: String, key: String?, captcha: String?): Observable<HttpResult<UserEntity>> {
        val jsonObject = JsonObject().apply {
            addProperty("username", account)
            addProperty("password", password)
            // This check uses isNullOrEmpty instead of StringUtil.isBlank, so a whitespace-only
            // key or captcha still adds the object, which here is named captchaDto rather than
            // captcha.
            if (!key.isNullOrEmpty() && !captcha.isNullOrEmpty()) {
                add("captchaDto", JsonObject().apply {
                    addProperty("key", key)
                    addProperty("captcha", captcha)
                })
            }
        }
        val requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString())

        return loginApi.loginWidthEasiClass(requestBody)
    }

    override fun logout(): Observable<HttpResult<Void>> {

        return loginApi.logout()

    }

    override fun loginWithTokenForStudentPad(token: String): Observable<HttpResult<UserEntity>> {

        val entityJson = JsonObject().apply {
            addProperty("token", token)
        }

        val requestBody = RequestBody.create(MediaType.parse("application/json"), entityJson.toString())

        return loginApi.loginWithTokenForStudentPad(requestBody)

    }

}
