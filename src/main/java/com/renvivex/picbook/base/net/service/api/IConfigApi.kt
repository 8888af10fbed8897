/*
 * Declares the two configuration fetches: before login it returns a typed WelcomeConfigEntity, and
 * after login it returns raw JSON.
 */
package com.renvivex.picbook.base.net.service.api

import com.google.gson.JsonObject
import com.renvivex.picbook.base.net.HttpResult
import com.renvivex.picbook.base.net.entity.WelcomeConfigEntity
import io.reactivex.Observable

interface IConfigApi {

    fun getSystemConfigBeforeLogin(): Observable<HttpResult<WelcomeConfigEntity>>

    fun getSystemConfigAfterLogin(): Observable<HttpResult<JsonObject>>

}
