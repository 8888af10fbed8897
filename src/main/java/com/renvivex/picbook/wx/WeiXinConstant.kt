/*
 * Holds the broadcast action and the extra keys used to pass on a WeChat auth result, plus the
 * status values sent in the status extra.
 */
package com.renvivex.picbook.wx

/**
 * 微信登录授权后, code返回给其他APP标识
 * */
class WeiXinConstant {

    companion object {
        // 发送广播时,参数标识
        const val WX_AUTH_BROADCAST_ACTION = "wx_auth_broadcast_action"
        // 发送广播时,参数值
        const val WX_AUTH_STATUS = "wx_auth_status"
        // 发送广播时,参数code
        const val WX_AUTH_CODE = "wx_auth_code"
        // 微信返回成功
        const val WX_AUTH_VALUE_OK = 0
        // 微信返回取消
        const val WX_AUTH_VALUE_CANCEL = -2
        // 微信返回错误
        const val WX_AUTH_VALUE_ERROR = -1
    }

}
