/*
 * Declares one Retrofit endpoint that posts a caller-built request body to create a payment order
 * and returns the order info.
 */
package com.renvivex.picbook.base.net.api

import com.renvivex.mobile.h5.model.OrderInfo
import com.renvivex.picbook.base.net.HttpResult
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.POST

interface PayApi {

    @POST("pay/order")
    fun applyOrder(@Body requestBody: RequestBody): Observable<HttpResult<OrderInfo>>

}
