/*
 * An OkHttp interceptor that times the rest of the chain, from just before proceed until it
 * returns. It writes debug logs under the tag http.
 */
package com.renvivex.picbook.base.net.interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Logs each request's method and URL, then the reply's status and duration.
 */
class LoggingInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        Log.d(TAG, "--> ${request.method()} ${request.url()}")
        val response = chain.proceed(request)
        // The nanoTime difference divided by 1,000,000 gives whole milliseconds. For example,
        // 2,500,000 ns is logged as 2 ms.
        Log.d(TAG, "<-- ${response.code()} ${request.url()} (${(System.nanoTime() - start) / 1000000} ms)")
        return response
    }

    companion object {
        private const val TAG = "http"
    }
}
