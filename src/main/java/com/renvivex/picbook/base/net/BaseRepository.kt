package com.renvivex.picbook.base.net

import com.renvivex.picbook.base.db.DaoFactory
import com.renvivex.picbook.base.db.dao.IUserDao
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Requests run on the IO scheduler; results reach the callbacks on the main thread.
 */
open class BaseRepository {

    protected val userDao: IUserDao
        get() = DaoFactory.getInstance().getDaoService(IUserDao::class.java) as IUserDao

    fun <T> triggerObservable(observable: Observable<HttpResult<T>>, callback: IGetDataCallback<T>?): Disposable? {
        return triggerObservable(observable, object : BaseHttpObserver<T>() {
            override fun onSuccess(data: T?) {
                callback?.onSuccess(data)
            }

            override fun onFailure(code: Int, message: String?) {
                callback?.onError(code, message)
            }
        })
    }

    fun <T> triggerObservable(observable: Observable<HttpResult<T>>, observer: BaseHttpObserver<T>): Disposable? {
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
        return observer.disposable
    }

    /**
     * ioAction sees every result on the IO thread before the callback gets it on the main thread.
     */
    fun <T> triggerObservableIOThenMain(
        observable: Observable<HttpResult<T>>,
        ioAction: (HttpResult<T>) -> Unit,
        callback: IGetDataCallback<T>?
    ): Disposable? {
        return triggerObservable(observable.subscribeOn(Schedulers.io()).doOnNext { ioAction(it) }, callback)
    }
}
