/*
 * Sends a payment order request by packing the product id, payment type and price into a JSON
 * object. It serializes that object as an application/json body and hands it to a Retrofit proxy
 * of PayApi, which is built from the shared OkHttpNetManager client.
 */
package com.renvivex.picbook.base.net.service

import com.google.gson.JsonObject
import com.renvivex.mobile.net.OkHttpNetManager
import com.renvivex.mobile.h5.model.OrderInfo
import com.renvivex.picbook.base.net.HttpResult
import com.renvivex.picbook.base.net.api.PayApi
import com.renvivex.picbook.base.net.service.api.IPayApi
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody

class PayService: IPayApi {

    private val payApi: PayApi

    init {
        // The proxy is created once per PayService instance and reused by every applyOrder call.
        payApi = OkHttpNetManager.instance.retrofit.create(PayApi::class.java)
    }

    override fun applyOrder(productId: String, payType: Int, price: Int): Observable<HttpResult<OrderInfo>> {
        val jsonObject = JsonObject()
        jsonObject.addProperty("productId", productId)
        jsonObject.addProperty("payType", payType)
        jsonObject.addProperty("price", price)
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            jsonObject.toString()
        )
        return payApi.applyOrder(body)
    }
}
