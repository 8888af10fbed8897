/*
 * Wraps the login and user-profile endpoints of ILoginApi and IUserApi, and each method returns
 * the Disposable produced by the BaseRepository helpers triggerObservable or
 * triggerObservableIOThenMain. The four login methods also hand triggerObservableIOThenMain a
 * lambda that, whenever the HttpResult carries a user, stores that UserEntity in UserSession and
 * inserts it through userDao. Both service instances are fetched from ApiFactory once, when the
 * repository is constructed, and are shared by all calls.
 */
package com.renvivex.picbook.login.repository

import com.google.gson.JsonObject
import com.renvivex.picbook.base.UserSession
import com.renvivex.picbook.base.db.entity.UserEntity
import com.renvivex.picbook.base.net.ApiFactory
import com.renvivex.picbook.base.net.BaseHttpObserver
import com.renvivex.picbook.base.net.BaseRepository
import com.renvivex.picbook.base.net.HttpResult
import com.renvivex.picbook.base.net.IGetDataCallback
import com.renvivex.picbook.base.net.entity.CaptchaEntity
import com.renvivex.picbook.base.net.service.api.ILoginApi
import com.renvivex.picbook.base.net.service.api.IUserApi
import io.reactivex.disposables.Disposable

class LoginRepository : BaseRepository() {

    /**
     * The cast with as throws ClassCastException during construction if getApiService returns an
     * object that does not implement the requested interface.
     */
    private val loginService = ApiFactory.instance.getApiService(ILoginApi::class.java) as ILoginApi
    private val userService = ApiFactory.instance.getApiService(IUserApi::class.java) as IUserApi

    /**
     * Requests an SMS login code without an image captcha, so captchaKey and captcha are sent as
     * null.
     */
    fun getVerifyCode(phone: String, callback: IGetDataCallback<Any>?): Disposable? {
        val apiObservable = loginService.getVerifyCode(
            type = "loginDynamicCode",
            phone = phone,
            captchaKey = null,
            captcha = null
        )
        return triggerObservable(apiObservable, callback)
    }

    /**
     * Same request type as the single-argument overload, but it forwards the key and value of a
     * picture captcha obtained through getPictureVerifyCode.
     */
    fun getVerifyCode(
        phone: String,
        captchaKey: String,
        captchaValue: String,
        callback: IGetDataCallback<Any>?
    ): Disposable? {
        val apiObservable = loginService.getVerifyCode(
            type = "loginDynamicCode",
            phone = phone,
            captchaKey = captchaKey,
            captcha = captchaValue
        )
        return triggerObservable(apiObservable, callback)
    }

    fun getPictureVerifyCode(callback: IGetDataCallback<CaptchaEntity>?): Disposable? {
        return triggerObservable(loginService.getPictureVerifyCode(), callback)
    }

    /**
     * Adapts the raw JsonObject response into the plain nickname string that the caller's callback
     * expects.
     */
    fun getRandomName(sex: Int, callback: IGetDataCallback<String>): Disposable? {
        return triggerObservable(
            userService.getRandomName(sex),
            object : BaseHttpObserver<JsonObject>() {
                override fun onSuccess(data: JsonObject?) {
                    // The !! throws NullPointerException when data is null or has no "nickname"
                    // member, so callback.onSuccess is not reached in those cases.
                    callback.onSuccess(data?.get("nickname")!!.asString)
                }

                override fun onFailure(code: Int, message: String?) {
                    callback.onError(code, message)
                }
            }
        )
    }

    /**
     * Every profile field is nullable and is passed through unchanged, so callers set only the
     * values they want to send.
     */
    fun updateUserInfo(
        nickname: String?,
        sex: Int?,
        birthday: String?,
        photoUrl: String?,
        randomPhotoUrl: Boolean?,
        callback: IGetDataCallback<Void>?
    ): Disposable? {
        return triggerObservable(
            userService.updateUserInfo(
                nickname,
                sex,
                birthday,
                photoUrl,
                randomPhotoUrl
            ), callback
        )
    }

    fun loginWithVerifyCode(
        phone: String,
        verifyCode: String,
        callback: IGetDataCallback<UserEntity>?
    ): Disposable? {
        // Runs only with a non-null result data; when data is null, neither the session nor the
        // database is touched.
        val saveUserCallback =
            { it: HttpResult<UserEntity> ->
                val userEntity = it.data
                if (userEntity != null) {
                    // The session is updated before the row is inserted, so the in-memory user is
                    // already set even if the insert fails.
                    UserSession.instance.userInfo = userEntity
                    userDao.insert(userEntity)
                }
            }
        return triggerObservableIOThenMain(
            loginService.loginWithVerifyCode(phone, verifyCode),
            saveUserCallback,
            callback
        )
    }

    fun loginWithWeChat(
        authCode: String,
        phone: String?,
        verifyCode: String?,
        callback: IGetDataCallback<UserEntity>?
    ): Disposable? {
        // phone and verifyCode may be null, letting the same call serve a WeChat login with or
        // without a phone number attached.
        val saveUserCallback =
            { it: HttpResult<UserEntity> ->
                val userEntity = it.data
                if (userEntity != null) {
                    UserSession.instance.userInfo = userEntity
                    userDao.insert(userEntity)
                }
            }
        return triggerObservableIOThenMain(
            loginService.loginWithWeChat(authCode, phone, verifyCode),
            saveUserCallback,
            callback
        )
    }

    fun loginWithEasiClass(
        account: String,
        password: String,
        key: String?,
        captcha: String?,
        callback: IGetDataCallback<UserEntity>?
    ): Disposable? {
        val saveUserCallback =
            { it: HttpResult<UserEntity> ->
                val userEntity = it.data
                if (userEntity != null) {
                    // accountType is overwritten before storing, so both the session copy and the
                    // inserted row carry "student-account" regardless of what the server returned.
                    userEntity.accountType = "student-account"
                    UserSession.instance.userInfo = userEntity
                    userDao.insert(userEntity)
                }
            }
        return triggerObservableIOThenMain(
            loginService.loginWidthEasiClass(
                account = account,
                password = password,
                key = key,
                captcha = captcha
            ),
            saveUserCallback,
            callback
        )
    }

    fun loginWithTokenForStudentPad(
        token: String,
        callback: IGetDataCallback<UserEntity>?
    ): Disposable? {
        val saveUserCallback =
            { it: HttpResult<UserEntity> ->
                val userEntity = it.data
                if (userEntity != null) {
                    // Token logins are tagged with the same "student-account" type as
                    // loginWithEasiClass.
                    userEntity.accountType = "student-account"
                    UserSession.instance.userInfo = userEntity
                    userDao.insert(userEntity)
                }
            }
        return triggerObservableIOThenMain(
            loginService.loginWithTokenForStudentPad(token),
            saveUserCallback,
            callback
        )
    }

    /**
     * Unlike the login methods, logout passes no save lambda, so this method itself neither clears
     * UserSession nor deletes anything through userDao.
     */
    fun logout(callback: IGetDataCallback<Void>?): Disposable? {
        return triggerObservable(loginService.logout(), callback)
    }

}
