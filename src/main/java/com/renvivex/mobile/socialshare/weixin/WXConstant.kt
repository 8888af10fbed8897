/*
 * Holds the action name, extra keys and status codes used by the WeChat auth broadcast, so the
 * sender and receivers agree on them.
 */
package com.renvivex.mobile.socialshare.weixin

class WXConstant {
    companion object {
        const val WX_AUTH_VALUE_ERROR: Int = -1
        const val WX_AUTH_VALUE_CANCEL: Int = -2
        const val WX_AUTH_VALUE_OK: Int = 0

        const val WX_AUTH_BROADCAST_ACTION: String = "wx_auth_broadcast_action"
        const val WX_AUTH_STATUS: String = "wx_auth_status"
        const val WX_AUTH_CODE: String = "wx_auth_code"
    }

}
