/*
 * Implements IConfigApi by passing each call straight to a Retrofit proxy of ConfigApi, which is
 * built from the shared OkHttpNetManager Retrofit instance when the service is constructed.
 */
package com.renvivex.picbook.base.net.service

import com.google.gson.JsonObject
import com.renvivex.mobile.net.OkHttpNetManager
import com.renvivex.picbook.base.net.HttpResult
import com.renvivex.picbook.base.net.api.ConfigApi
import com.renvivex.picbook.base.net.entity.WelcomeConfigEntity
import com.renvivex.picbook.base.net.service.api.IConfigApi
import io.reactivex.Observable

class ConfigService : IConfigApi {

    /**
     * Each ConfigService builds its own proxy, and its methods only return the Observables, so no
     * request runs until a caller subscribes.
     */
    private val configApi = OkHttpNetManager.instance.retrofit.create(ConfigApi::class.java)

    override fun getSystemConfigBeforeLogin(): Observable<HttpResult<WelcomeConfigEntity>> {
        return configApi.getSystemConfigBeforeLogin()
    }

    override fun getSystemConfigAfterLogin(): Observable<HttpResult<JsonObject>> {
        return configApi.getSystemConfigAfterLogin()
    }

}
