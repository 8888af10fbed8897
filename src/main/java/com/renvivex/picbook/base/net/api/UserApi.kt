/*
 * Declares Retrofit account endpoints: a GET that asks for a random nickname by the sex query
 * value, and a PUT that sends a caller-built user update body.
 */
package com.renvivex.picbook.base.net.api

import com.google.gson.JsonObject
import com.renvivex.picbook.base.net.HttpResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Query

interface UserApi {

    @GET("account/nickname/random")
    fun getRandomName(@Query("sex") sex: Int): Observable<HttpResult<JsonObject>>

    @PUT("account/user")
    fun updateUserInfo(@Body requestBody: RequestBody): Observable<HttpResult<Void>>

}
