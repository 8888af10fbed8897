/*
 * Maps API interface classes to service implementation classes and creates service instances by
 * reflection. The single ApiFactory is built lazily on the first get(), and getInstance() and
 * instance both delegate to it. A caller passes an interface class to getApiService, which looks
 * up the registered service class and returns a new instance on every call.
 */
package com.renvivex.picbook.base.net

import com.renvivex.picbook.base.net.service.ConfigService
import com.renvivex.picbook.base.net.service.LoginService
import com.renvivex.picbook.base.net.service.PayService
import com.renvivex.picbook.base.net.service.UserService
import com.renvivex.picbook.base.net.service.api.IConfigApi
import com.renvivex.picbook.base.net.service.api.ILoginApi
import com.renvivex.picbook.base.net.service.api.IPayApi
import com.renvivex.picbook.base.net.service.api.IUserApi

class ApiFactory private constructor() {

    /**
     * Filled once in init, so getApiService returns null for any interface that is not registered
     * here.
     */
    private val apiServiceMap: MutableMap<Class<*>, Class<*>> = LinkedHashMap()

    init {
      apiServiceMap[ILoginApi::class.java] = LoginService::class.java
      apiServiceMap[IUserApi::class.java] = UserService::class.java
      apiServiceMap[IConfigApi::class.java] = ConfigService::class.java
      apiServiceMap[IPayApi::class.java] = PayService::class.java
    }

    companion object {

        private var INSTANCE: ApiFactory? = null

        fun get(): ApiFactory {
            if (INSTANCE == null) {
                INSTANCE = ApiFactory()
            }
            return INSTANCE!!
        }

        fun getInstance(): ApiFactory = get()

        @get:JvmName("instanceProp")
        val instance: ApiFactory get() = get()
    }

    @Throws(IllegalAccessException::class, InstantiationException::class)
    fun getApiService(api: Class<*>): Any? {
        val serviceClass = apiServiceMap[api]
        return serviceClass?.newInstance()
    }

}
