/*
 * Fetches the configuration needed before login by passing the config API's request, together with
 * the caller's callback, to the base repository's triggerObservable; the caller receives the
 * Disposable that call returns.
 */
package com.renvivex.picbook.welcome.repository

import com.renvivex.picbook.base.net.ApiFactory
import com.renvivex.picbook.base.net.BaseRepository
import com.renvivex.picbook.base.net.IGetDataCallback
import com.renvivex.picbook.base.net.entity.WelcomeConfigEntity
import com.renvivex.picbook.base.net.service.api.IConfigApi
import io.reactivex.disposables.Disposable

/**
 * 欢迎仓库
 *
 * @constructor Create empty Welcome repository
 */
class WelcomeRepository : BaseRepository() {

    /**
     * Obtained once per repository instance from the ApiFactory singleton; the unchecked `as` cast
     * throws if the factory returns a different type.
     */
    private val configService: IConfigApi =
        ApiFactory.getInstance().getApiService(IConfigApi::class.java) as IConfigApi

    /**
     * 获取登录前配置
     *
     * @param callback 回调
     * @return 返回可订阅对象
     */
    fun getSystemConfigBeforeLogin(callback: IGetDataCallback<WelcomeConfigEntity>): Disposable? {
        return triggerObservable(
            configService.getSystemConfigBeforeLogin(),
            callback
        )
    }
}
