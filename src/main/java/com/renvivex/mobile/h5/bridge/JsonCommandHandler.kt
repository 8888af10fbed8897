/*
 * Dispatches JSON commands by their integer type field to lambdas in handlerMap, which subclasses
 * fill in through initHandler. The supported types are the map's keys, in ascending order.
 */
package com.renvivex.mobile.h5.bridge

import android.util.Log
import com.tencent.bugly.crashreport.CrashReport
import org.json.JSONObject
import java.util.SortedMap

/**
 * Json命令处理器
 */
abstract class JsonCommandHandler : CommandHandler {

  companion object {
    private const val TAG = "base_h5"
  }

  /** 事件处理器映射 */
  var handlerMap: SortedMap<Int, (JSONObject?) -> Unit> = sortedMapOf()

  /** 初始化处理器映射, 逻辑实现 */
  abstract fun initHandler()

  // ----------------------------------------- func --------------------------------------------

  fun handleFunction(extraObject: JSONObject?, action: (JSONObject?) -> Unit) {
  }

  // ----------------------------------------- CommandHandler --------------------------------------------

  override fun handleCommand(commandObject: JSONObject) {
    try {
      // getInt throws if type is missing or not numeric. That is caught below, logged and
      // reported, while a type with no handler is silently ignored.
      val type = commandObject.getInt("type")
      val action = handlerMap[type]
      // The handler receives the whole command object, not a sub-object of it.
      action?.invoke(commandObject)
    } catch (e: Exception) {
      Log.e(TAG, TAG, e)
      CrashReport.postCatchedException(e)
    }
  }

  override fun handleAction(action: String) {
    // Parsing happens outside handleCommand's try, so malformed JSON text throws to the caller.
    handleCommand(JSONObject(action))
  }

  override fun getSupportTypes(): MutableList<Int> {
    val list = mutableListOf<Int>()
    // The keys are copied into a new list, so changing the returned list leaves handlerMap
    // untouched.
    list.addAll(handlerMap.keys)
    return list
  }

  override fun isSupportType(type: Int): Boolean {
    return handlerMap.containsKey(type)
  }
}
