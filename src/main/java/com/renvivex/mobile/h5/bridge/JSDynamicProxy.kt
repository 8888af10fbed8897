/*
 * Forwards every call made on a reflection proxy to the target object and logs the method's name
 * under the js-bridge tag, for JSBridge's monitoring mode.
 */
package com.renvivex.mobile.h5.bridge

import android.util.Log
import java.lang.reflect.InvocationHandler
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * JS 事件监听 仅在开启监控开关时启用
 */
class JSDynamicProxy(/** 代理的真实对象 */
    private val target: Any) : InvocationHandler {

  companion object {
    const val LOG_TAG = "js-bridge"
  }

  @Throws(IllegalAccessException::class, InvocationTargetException::class)
  override fun invoke(proxy: Any?, method: Method, args: Array<out Any>?): Any? {
    // 将参数展开后转发给真实对象, 无返回值的方法结果为 null
    val result = method.invoke(target, *(args ?: arrayOf()))
    // The name is logged only after the call returns, so a call that throws is not logged.
    Log.d(LOG_TAG, "invoke ${method.name}")
    return result
  }


}
