/*
 * Declares the two methods page script can call on the object JSBridge registers as care.
 */
package com.renvivex.mobile.h5.bridge

import android.webkit.JavascriptInterface

/**
 * 以JS为下消息的订阅者
 */
interface JsSubscriber {

  @JavascriptInterface
  fun checkCommonType()

  @JavascriptInterface
  fun commonCallback(commandJson: String)
}
