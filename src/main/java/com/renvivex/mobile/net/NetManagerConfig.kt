package com.renvivex.mobile.net

import okhttp3.Dns
import okhttp3.EventListener
import okhttp3.Interceptor

/**
 * Settings of the shared HTTP client. envUrl is the base URL of the Retrofit services; dns and
 * eventListenerFactory, when given, are handed to OkHttp as they are.
 */
class NetManagerConfig(
    val interceptors: List<Interceptor>,
    val debug: Boolean,
    val devBuild: Boolean,
    val envUrl: String,
    val passportUrl: String,
    val picbookUrl: String,
    val dns: Dns?,
    val eventListenerFactory: EventListener.Factory?
)
