package com.renvivex.mobile.net

import android.content.Context
import com.renvivex.mobile.json.GsonFactory
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's one OkHttp client and the Retrofit built on it (RxJava2 calls, Gson bodies).
 * init must run before instance is read; a later init replaces both.
 */
class OkHttpNetManager private constructor(context: Context, config: NetManagerConfig) {

    private val okHttpClient: OkHttpClient = OkHttpClient.Builder().apply {
        config.interceptors.forEach { addInterceptor(it) }
        config.dns?.let { dns(it) }
        config.eventListenerFactory?.let { eventListenerFactory(it) }
    }.build()

    val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(config.envUrl)
        .client(okHttpClient)
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(GsonFactory.create()))
        .build()

    companion object {

        private var sInstance: OkHttpNetManager? = null

        @JvmStatic
        fun init(context: Context, config: NetManagerConfig) {
            sInstance = OkHttpNetManager(context.applicationContext, config)
        }

        @JvmStatic
        val instance: OkHttpNetManager
            get() = sInstance ?: throw IllegalStateException("OkHttpNetManager.init has not run")
    }
}
