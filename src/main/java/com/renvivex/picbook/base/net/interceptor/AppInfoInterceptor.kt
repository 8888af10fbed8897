package com.renvivex.picbook.base.net.interceptor

import android.content.Context
import com.renvivex.picbook.base.BaseModuleConfig
import com.renvivex.picbook.base.UserSession
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's package, its version and, once logged in, the session token to every request.
 */
class AppInfoInterceptor(private val context: Context) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
            .header("appId", context.packageName)
            .header("appVersion", BaseModuleConfig.versionName)
        val token = UserSession.getInstance().tokenId
        if (token.isNotBlank()) {
            builder.header("token", token)
        }
        return chain.proceed(builder.build())
    }
}
