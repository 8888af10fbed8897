/*
 * Declares Retrofit endpoints for system configuration: a GET before login returns a typed welcome
 * config, and a POST after login returns raw JSON.
 */
package com.renvivex.picbook.base.net.api

import com.google.gson.JsonObject
import com.renvivex.picbook.base.net.HttpResult
import com.renvivex.picbook.base.net.entity.WelcomeConfigEntity
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.POST

interface ConfigApi {

    @GET("system/mobile/welcome/config")
    fun getSystemConfigBeforeLogin(): Observable<HttpResult<WelcomeConfigEntity>>

    @POST("system/mobile/config")
    fun getSystemConfigAfterLogin(): Observable<HttpResult<JsonObject>>

}
