/*
 * Builds a User-Agent string once from the Android release, brand and model, then, as an OkHttp
 * interceptor, replaces any User-Agent header on each outgoing request with it.
 */
package com.renvivex.picbook.base.net.interceptor

import android.os.Build
import android.text.TextUtils
import com.renvivex.mobile.util.StringUtil
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.text.MessageFormat

class UserAgentInterceptor : Interceptor {

    companion object {

        private const val TAG = "UserAgentInterceptor"
        private const val USER_AGENT_HEADER_NAME = "User-Agent"

    }

    /**
     * Assigned only in init, either by the formatted string or by the fallback in the catch block.
     */
    private var mUserAgentHeaderValue: String? = null

    init {
        try {
            val sysVersion: String = if (TextUtils.isEmpty(Build.VERSION.RELEASE)) {
                ""
            } else {
                Build.VERSION.RELEASE
            }
            val phoneModel: String = if (TextUtils.isEmpty(Build.MODEL)) {
                ""
            } else {
                Build.MODEL
            }
            // MessageFormat fills {0} to {3} in argument order; for example, release 13, brand X
            // and model Y give "(Android 13)" and "/1.1.0 X Y", while empty Build fields leave
            // empty slots.
            mUserAgentHeaderValue = MessageFormat.format(
                "Mozilla/5.0 (Android {0}) AppleWebKit (KHTML, like Gecko) "
                        + "PicBook Android/{1} {2} {3}",
                sysVersion,
                "1.1.0",
                if (TextUtils.isEmpty(Build.BRAND)) "" else Build.BRAND,
                phoneModel
            )
        } catch (e: Exception) {
            // Any failure while formatting falls back to a fixed short agent, so the header is
            // still set.
            mUserAgentHeaderValue = "PicBook Android"
        }
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest: Request = chain.request()
        return if (!StringUtil.isBlank(mUserAgentHeaderValue)) {
            // The header is removed before it is added because addHeader appends; without the
            // removal the request would carry two User-Agent values.
            var requestWithUserAgent = originalRequest.newBuilder()
                .removeHeader(USER_AGENT_HEADER_NAME)
                .addHeader(USER_AGENT_HEADER_NAME, mUserAgentHeaderValue!!)
                .build()
            chain.proceed(requestWithUserAgent)
        } else {
            chain.proceed(originalRequest)
        }
    }

}
