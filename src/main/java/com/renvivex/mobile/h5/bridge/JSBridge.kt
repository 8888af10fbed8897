/*
 * Configures a Tencent X5 WebView and carries calls both ways between its page and the app. The
 * constructor can apply WebView settings, and addJSActionSubscriber exposes a JsSubscriber to page
 * script under the name care. When monitoring is on, that subscriber is wrapped in a
 * JSDynamicProxy. App-to-page events are JSON objects with actionName and params keys, which
 * buildAppToJsEvent produces. They are run as script through evaluateJavascript, which picks the
 * call the running Android version supports. JSBridgeBuilder only collects the two constructor
 * flags.
 */
package com.renvivex.mobile.h5.bridge

import android.annotation.SuppressLint
import android.os.Build
import android.webkit.JavascriptInterface
import com.tencent.smtt.sdk.WebView
import org.json.JSONObject
import java.lang.reflect.Proxy

/**
 * H5 和 业务应用通信通道
 */
class JSBridge(private val webView: WebView, monitorSwitch: Boolean = false, webViewInit: Boolean = true) {

  companion object {
    /** 给 JS 调用 APP 时的对象名 */
    const val JS_INTERFACE_NAME = "care"
    const val KEY_TYPE = "type"
    const val KEY_URL = "url"
    const val KEY_EXTRAS = "extras"
    /**
     * actionName and params are the two keys of every event object that buildAppToJsEvent returns.
     */
    const val KEY_ACTION_NAME = "actionName"
    const val KEY_PARAMS = "params"
    /** H5 提供的 APP->JS 事件回调函数名 */
    private const val APP_EVENT_HANDLER = "appEventHandler"
  }

  /** 监控开关 默认不开启 */
  private var monitorSwitch: Boolean = monitorSwitch
  /** 是否需要初始化 webview */
  private var webViewInit: Boolean = webViewInit

  init {
    // Runs during construction, so the settings are in place before any subscriber is registered
    // or script is run.
    if (webViewInit) initWebView()
  }

  private fun initWebView() {
    val webSetting = webView.settings
    webSetting.setSupportZoom(true) // 缩放
    webSetting.builtInZoomControls = true // 缩放
    webSetting.displayZoomControls = false // 缩放
    // Without this, neither the injected interface nor evaluateJavascript has any effect in the
    // page.
    webSetting.javaScriptEnabled = true
    webSetting.useWideViewPort = true //屏幕适应
    webSetting.loadWithOverviewMode = true //设置是否让WebView支持屏幕适应
    // mediaPlaybackRequiresUserGesture exists only from API 17, so older devices skip it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      // 4.2 以上
      webSetting.mediaPlaybackRequiresUserGesture = false
    }
    webSetting.domStorageEnabled = true //打开本地存储提供JS调用
  }

  // ----------------------------------------- JS -> ANDROID --------------------------------------------

  //JS通过此接口注册JS动作的订阅者,APP 收到J S调用之后,执行这些订阅的 java 事件
  fun addJSActionSubscriber(subscriber: JsSubscriber) {
    val theTrueSubscriber: JsSubscriber
    // With monitoring on, each call reaches the real subscriber through a reflection proxy whose
    // handler logs the method name.
    theTrueSubscriber = if (monitorSwitch) {
      // 监控的事件类
      val jsDynamicProxy = JSDynamicProxy(subscriber)
      val proxy = Proxy.newProxyInstance(
          JsSubscriber::class.java.classLoader, arrayOf<Class<*>>(JsSubscriber::class.java), jsDynamicProxy) as JsSubscriber

      // The web view exposes only methods annotated on the object's own class, which a proxy class lacks.
      object : JsSubscriber {
        @JavascriptInterface
        override fun checkCommonType() = proxy.checkCommonType()

        @JavascriptInterface
        override fun commonCallback(commandJson: String) = proxy.commonCallback(commandJson)
      }
    } else {
      subscriber
    }
    // Page script then calls window.care.commonCallback(json), which is the same object name that
    // executeActionToH5 targets.
    webView.addJavascriptInterface(theTrueSubscriber, JS_INTERFACE_NAME)
  }

  // ----------------------------------------- ANDROID -> JS --------------------------------------------

  /**
   * 构造APP的通用事件对象
   */
  fun buildAppToJsEvent(actionName: String): JSONObject {
    // For example, "refresh" yields {"actionName":"refresh","params":{}}, and if put throws, an
    // empty object is returned instead.
    try {
      val root = JSONObject()
      val params = JSONObject()
      root.put(KEY_ACTION_NAME, actionName)
      root.put(KEY_PARAMS, params)
      return root
    } catch (e: Exception) {
    }
    return JSONObject()
  }

  /**
   * 构造APP的通用事件对象
   */
  fun buildAppToJsEvent(actionName: String, params: JSONObject): JSONObject {
    // The caller's params object is placed under the params key as it is, not copied into a new
    // object.
    try {
      val root = JSONObject()
      root.put(KEY_ACTION_NAME, actionName)
      root.put(KEY_PARAMS, params)
      return root
    } catch (e: Exception) {
    }
    return JSONObject()
  }

  /**
   * 通用的通知所有的JS订阅者
   * @param data: 参数
   */
  fun executeAppEventToH5(data: JSONObject) {
    // The object's JSON text is pasted in as a literal, for example
    // appEventHandler({"actionName":"refresh","params":{}}), so a page without appEventHandler
    // raises a script error.
    evaluateJavascript("javascript:$APP_EVENT_HANDLER($data)")
  }

  /**
   * 为防止JS 报错 可以使用此方法事件回调
   * @param data: 参数
   */
  fun executeAppEventToH5Safely(data: JSONObject) {
    // Checking typeof first turns a missing handler into a console message instead of a thrown
    // error.
    val js = "function methodCallSafely() {" + "if (typeof $APP_EVENT_HANDLER != \"undefined\") {" +
        APP_EVENT_HANDLER + "($data)" + "} else {" + "console.log(\"JS method is undefined...\");" +
        "}" + "}"

    evaluateJavascript("javascript:$js;methodCallSafely()")
  }

  fun executeActionToH5(action: String, args: String) {
    // action and args are inserted verbatim, so args must already be valid JavaScript argument
    // text, such as "'a', 1".
    evaluateJavascript("javascript:window.care.$action($args)")
  }

  @SuppressLint("ObsoleteSdkInt")
  private fun evaluateJavascript(js: String) {
    // evaluateJavascript exists from API 19. Older versions run a javascript: URL through loadUrl
    // instead, and in both cases any script result is dropped.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      webView.evaluateJavascript(js, null)
    } else {
      webView.loadUrl(js)
    }
  }

  /**
   * Its defaults, monitoring off and WebView setup on, match the constructor defaults.
   */
  class JSBridgeBuilder(private val webView: WebView) {
    private var monitorSwitch: Boolean = false
    private var webViewInit: Boolean = true

    fun setMonitorSwitch(switch: Boolean): JSBridgeBuilder {
      monitorSwitch = switch
      return this
    }

    fun setWebViewInit(init: Boolean): JSBridgeBuilder {
      webViewInit = init
      return this
    }

    fun create(): JSBridge {
      // The constructor reads both flags, so initWebView runs only when webViewInit is set.
      return JSBridge(webView, monitorSwitch, webViewInit)
    }
  }

}
