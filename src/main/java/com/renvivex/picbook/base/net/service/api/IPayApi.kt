/*
 * Declares the single payment call, which creates an order and emits the server's OrderInfo
 * result.
 */
package com.renvivex.picbook.base.net.service.api

import com.renvivex.mobile.h5.model.OrderInfo
import com.renvivex.picbook.base.net.HttpResult
import io.reactivex.Observable

interface IPayApi {

    fun applyOrder(productId: String,
                   payType: Int,
                   price: Int): Observable<HttpResult<OrderInfo>>
}
