/*
 * Receives WeChat SDK auth and share results in an activity and relays them as broadcasts limited
 * to this app's package. onCreate builds the IWXAPI from the app id that SocialShareModule returns
 * and hands the launching intent to it, and the SDK then calls onReq or onResp on this handler.
 * onResp turns an auth response into a status code plus an optional code, or wraps a share
 * response. It then broadcasts the result and finishes. A flag makes only the first response
 * count.
 */
package com.renvivex.mobile.socialshare.weixin

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

import com.renvivex.mobile.socialshare.SocialShareModule
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * 微信回调基类Activity，处理授权与分享结果，并通过广播发出
 */
open class BaseWXSocialEntryActivity : AppCompatActivity(), IWXAPIEventHandler {
    /**
     * Set by the first onResp call, so any later responses reaching this instance are dropped
     * without broadcasting.
     */
    private var mHasHandleResp: Boolean = false
    /**
     * Stays null until createWXAPI runs, and onCreate dereferences it with !! straight after.
     */
    private var mWXApi: IWXAPI? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "BaseWXSocialEntryActivity  onCreate")
        createWXAPI()
        mWXApi!!.handleIntent(intent, this)
    }

    /**
     * If handleIntent returns false, the SDK did not accept the intent, so the activity closes. If
     * handleIntent throws, the exception is only logged and the activity stays open.
     */
    protected fun createWXAPI() {
        var weixinId: String? =
            SocialShareModule.getInstance().getWeiXinId()
        mWXApi = WXAPIFactory.createWXAPI(
            this, weixinId,
            true
        )
        try {
            if (!mWXApi!!.handleIntent(intent, this)) {
                Log.e(TAG, "参数不合法，未被SDK处理，退出")
                finish()
            }
        } catch (e: Exception) {
            Log.e(TAG, "create wx api : ", e)
        }
    }

    /**
     * The stored intent is replaced first so that later intent reads see the new one. The activity
     * then finishes whatever the SDK did with it.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        mWXApi?.handleIntent(intent, this)
        finish()
    }

    override fun onReq(baseReq: BaseReq) {
        //NO NEED TO HANDLE THIS
    }


    override fun onResp(baseResp: BaseResp) {
        // 只处理第一次回调
        if (mHasHandleResp) {
            return
        }

        mHasHandleResp = true
        // For example, ERR_USER_CANCEL sends status -2 with a null code. Only ERR_OK carries the
        // auth code, and every other error code maps to -1.
        if (baseResp is SendAuth.Resp) {
            when (baseResp.errCode) {
                BaseResp.ErrCode.ERR_OK -> {
                    sendWXAuthBroadcast(WXConstant.WX_AUTH_VALUE_OK, baseResp.code)
                }
                BaseResp.ErrCode.ERR_AUTH_DENIED -> {
                    sendWXAuthBroadcast(WXConstant.WX_AUTH_VALUE_ERROR, null)
                }
                BaseResp.ErrCode.ERR_USER_CANCEL -> {
                    sendWXAuthBroadcast(WXConstant.WX_AUTH_VALUE_CANCEL, null)
                }
                else -> {
                    sendWXAuthBroadcast(WXConstant.WX_AUTH_VALUE_ERROR, null)
                }
            }
        } else if (baseResp is SendMessageToWX.Resp) {
            // Listeners on this action read the wrapped share response from the "result" extra.
            val intent = Intent()
            intent.action = "action_wx_share_response"
            intent.setPackage(packageName)
            intent.putExtra(
                "result",
                WXShareImpl.Response(baseResp)
            )
            sendBroadcast(intent)
        }

        // Reached for auth, share and any other response type alike.
        finish()
    }

    /**
     * Packs a WXConstant status and a code into the auth broadcast. The code is null for every
     * outcome except success.
     */
    private fun sendWXAuthBroadcast(authValue: Int, code: String?) {
        val broadCastIntent = Intent(WXConstant.WX_AUTH_BROADCAST_ACTION)
        broadCastIntent.setPackage(packageName)
        broadCastIntent.putExtra(WXConstant.WX_AUTH_STATUS, authValue)
        broadCastIntent.putExtra(WXConstant.WX_AUTH_CODE, code)
        sendBroadcast(broadCastIntent)
    }

    companion object {
        private const val TAG: String = "base-wx"
    }
}
