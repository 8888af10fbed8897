/*
 * Base RxJava observer for HttpResult responses that turns each outcome into either onSuccess or
 * onFailure. onSubscribe keeps the Disposable so subclasses can cancel the call. onNext splits on
 * the response code, and onError maps exceptions to a code and message. onComplete does nothing.
 */
package com.renvivex.picbook.base.net

import com.renvivex.picbook.base.event.HttpErrorEvent
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import retrofit2.HttpException
import java.net.SocketTimeoutException

abstract class BaseHttpObserver<T> : Observer<HttpResult<T>> {

    var disposable: Disposable? = null

    override fun onNext(response: HttpResult<T>) {
        if (response.code == RESPONSE_CODE_OK) {
            onSuccess(response.data)
        } else {
            // Code 1001 is also posted on the default EventBus before onFailure runs.
            if (response.code == 1001) {
                EventBus.getDefault()
                    .post(
                        HttpErrorEvent(
                            1001,
                            ""
                        )
                    )
            }
            onFailure(response.code, response.message)
        }
    }

    override fun onError(throwable: Throwable) {
        // Errors other than HttpException keep code -2. An HttpException supplies its status code,
        // so a 404 becomes onFailure(404, its message).
        var code = RESPONSE_CODE_SYSTEM_FAILED
        var message: String? = "未知的错误"
        if (throwable is HttpException) {
            code = throwable.code()
            message = throwable.message
        } else if (throwable is SocketTimeoutException) {
            message = "服务器响应超时"
        }
        onFailure(code, message)
    }

    override fun onSubscribe(disposable: Disposable) {
        this.disposable = disposable
    }

    override fun onComplete() {}

    abstract fun onSuccess(data: T?)

    abstract fun onFailure(code: Int, message: String?)

    companion object {
        const val RESPONSE_CODE_OK = 0
        const val RESPONSE_CODE_FAILED = -1
        const val RESPONSE_CODE_SYSTEM_FAILED = -2

        private const val TAG = "base-observer"
    }
}
