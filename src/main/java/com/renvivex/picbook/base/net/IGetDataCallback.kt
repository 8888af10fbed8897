package com.renvivex.picbook.base.net

/**
 * Both methods are called on the main thread.
 */
interface IGetDataCallback<in T> {

    fun onSuccess(result: T?)

    fun onError(errorCode: Int, errorMsg: String?)
}
