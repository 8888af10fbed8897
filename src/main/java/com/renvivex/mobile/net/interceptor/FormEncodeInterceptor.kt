/*
 * Rewrites each POST request that has a body: the body is serialized, %20 becomes +, and it is
 * resent as UTF-8 form-urlencoded. Other requests pass through unchanged.
 */
package com.renvivex.mobile.net.interceptor

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer

class FormEncodeInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        return if (request.body() != null && request.method().equals("POST", ignoreCase = true)) {

            val buffer = Buffer()

            request.body()!!.writeTo(buffer)

            // Plain text replace: every %20 anywhere in the body becomes +, and the original
            // content type is discarded.
            val parameters = buffer.readUtf8().replace("%20", "+")

            val body = RequestBody.create(
                MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8"),
                parameters
            )

            chain.proceed(
                request.newBuilder()
                    .post(body)
                    .build()
            )

        } else chain.proceed(request)
    }

}
