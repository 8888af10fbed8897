/*
 * Turns routing data into navigation or stored state: a push payload may open a web module page,
 * and a deep-link URI path may record a share id in ConfigBusinessInfo. RouterActivity.dispatch
 * calls one of the two methods per launch, depending on the source.
 */
package com.renvivex.picbook.router

import android.net.Uri
import android.util.Log
import com.renvivex.picbook.MainPageWebActivity
import com.renvivex.picbook.PicBookApplication
import com.renvivex.picbook.base.BaseViewModel
import com.renvivex.picbook.base.UserSession
import com.renvivex.picbook.base.config.ConfigBusinessInfo
import com.renvivex.picbook.push.PushConstant
import org.json.JSONObject

/**
 * 同时处理push消息跳转，及URI配置消息跳转
 */
class RouterViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "uri-router"

        private const val URI_TEXT_BOOK_UNIT_SHARE = "/textBookUnit/share"
    }

    /**
     * @param data 附加信息区内容
     */
    fun handlePushData(data: String) {
        // Any JSON error is caught and only logged, so a malformed payload opens nothing. Such
        // errors include a missing or non-integer command, or a missing extras field.
        try {
            val jsonObj = JSONObject(data)
            if (jsonObj.getInt(PushConstant.COMMAND) == 10001) { // 命令区中command==10001，打开h5宣传页或活动页信息
                // 先查看当前页面是否活跃（是否激活），如果已激活再进行跳转，否则不启动此页面
                if (UserSession.instance.isSessionAlive()) {
                    // The extras field holds a JSON string, which is parsed a second time below.
                    val extras = jsonObj.getString(PushConstant.EXTRAS)
                    if (!extras.isNullOrBlank()) {
                        val extraJsonObj = JSONObject(extras)
                        if (extraJsonObj.has("url")) {
                            var url = extraJsonObj.getString("url")
                            url = url.substring(url.indexOf("#")+1)
                            var customParams = ""
                            if (extraJsonObj.has("params")) {
                                // The optional params object is passed on serialized; when it is
                                // absent, an empty string is passed.
                                customParams = extraJsonObj.getJSONObject("params").toString()
                            }
                            MainPageWebActivity.startToModule(
                                PicBookApplication.getInstance(),
                                url,
                                customParams
                            )
                        }


                    }
                }
            }
        } catch (e: Exception) {
            Log.d(TAG, "handle push exception : ${e.message}")
        }
    }

    fun handleUriData(uriData: Uri) {
        val path = uriData.path ?: return
        if (path.isNullOrBlank()) {
            return
        }
        // Only an exact path match acts; query parameters play no part in the match.
        when (path) {
            URI_TEXT_BOOK_UNIT_SHARE -> {
                // getQueryParameter gives null when shareId is absent, and that value is passed on
                // unchanged.
                val shareId = uriData.getQueryParameter("shareId")
                ConfigBusinessInfo.instance.setTextbookUnitShareId(shareId)
            }
            else -> { // do nothing

            }
        }
    }
}
