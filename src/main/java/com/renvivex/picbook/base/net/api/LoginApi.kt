/*
 * Retrofit declarations of the account endpoints. Each call returns a cold Observable of the
 * HttpResult envelope, and its request runs only once something subscribes, for example
 * BaseRepository.triggerObservable. The paths are relative, so Retrofit resolves them against its
 * base URL. The POST calls take a RequestBody that is already built, which leaves the encoding to
 * the caller.
 */
package com.renvivex.picbook.base.net.api

import com.renvivex.picbook.base.db.entity.UserEntity
import com.renvivex.picbook.base.net.HttpResult
import com.renvivex.picbook.base.net.entity.CaptchaEntity
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface LoginApi {

    @POST("account/dynamic-code")
    fun getVerifyCode(@Body requestBody: RequestBody): Observable<HttpResult<Any>>

    @GET("account/captcha")
    fun getPictureVerifyCode(): Observable<HttpResult<CaptchaEntity>>

    @POST("account/login/dynamic-code")
    fun loginWithVerifyCode(@Body requestBody: RequestBody): Observable<HttpResult<UserEntity>>

    @POST("account/login/wechat")
    fun loginWithWeChat(@Body requestBody: RequestBody): Observable<HttpResult<UserEntity>>

    @POST("account/login/password")
    fun loginWidthEasiClass(@Body requestBody: RequestBody): Observable<HttpResult<UserEntity>>

    @POST("account/logout")
    fun logout(): Observable<HttpResult<Void>>

    @POST("account/login/pad-token")
    fun loginWithTokenForStudentPad(@Body requestBody: RequestBody): Observable<HttpResult<UserEntity>>
}
