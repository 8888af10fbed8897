/*
 * Starts WeChat authorization for binding an account and shows the confirm dialogs for binding and
 * unbinding. startBindAction creates a random state, stores it in mAuthState, and sends the
 * SendAuth request; if WeChat is missing, it calls the listener instead and may show a tip dialog.
 * takeAuthState later matches the state that comes back and then clears it. The three warning
 * methods build non-cancelable dialogs whose positive button runs the caller's listener.
 */
package com.renvivex.picbook.wx

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.renvivex.mobile.util.StringUtil
import com.renvivex.picbook.R
import com.renvivex.picbook.base.BaseModuleConfig
import com.renvivex.picbook.base.ui.a.CommonDialogFragment
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.util.UUID

/**
 * 用于微信绑定需要的全局属
 */
object WeiXinBindHelper {

    /**
     * Called when WeChat is not installed, before the optional tip dialog is shown.
     */
    interface WXNotInstallListener {
        fun weiXinNotInstall()
    }

    /**
     * The state of the last auth request, kept until its answer comes back.
     */
    private var mAuthState: String? = null

    /**
     * True once for the answer that carries the last request's state (checked by WXEntryActivity).
     */
    fun takeAuthState(state: String?): Boolean {
        // This rejects a null state, and also any state after mAuthState has been cleared or
        // replaced by a newer request.
        if (state == null || state != mAuthState) {
            return false
        }
        // Clearing the stored state makes a second answer with the same state return false.
        mAuthState = null
        return true
    }

    fun startBindAction(activity: FragmentActivity, pListener: WXNotInstallListener?) {
        // This overload always shows the not-installed tip.
        startBindAction(activity, pListener, true)
    }

    fun startBindAction(activity: FragmentActivity, pListener: WXNotInstallListener?, needUninstallTip: Boolean) {
        val appId = BaseModuleConfig.wxAppId
        val wxApi = WXAPIFactory.createWXAPI(activity, appId, false)
        val reqAuth = SendAuth.Req()
        reqAuth.scope = "snsapi_userinfo"
        reqAuth.state = UUID.randomUUID().toString()
        // The state is stored before the install check, so even when WeChat is missing, the state
        // of any earlier request is overwritten and that request's answer no longer matches.
        mAuthState = reqAuth.state
        //判断是否已安装微信客户端
        if (wxApi.isWXAppInstalled) {
            wxApi.sendReq(reqAuth)
        } else {
            pListener?.weiXinNotInstall()
            if (needUninstallTip) {
                //提示未安装微信客户端
                CommonDialogFragment.builder(activity)
                        .setMessage(R.string.user_weixin_not_install_msg)
                        .setPositiveButton(R.string.know)
                        .setCancelable(false)
                        .show()
            }
        }
    }

    /**
     * 解除微信绑定警告
     */
    fun unbindWeiXinWarning(activity: FragmentActivity, positiveListener: View.OnClickListener) {
        //提示警告，是否解除绑定
        val unbindMsg = activity.getString(R.string.user_weixin_unbind_parent_msg)
        // If the string resource is blank, no dialog is shown and positiveListener never runs.
        if (!StringUtil.isBlank(unbindMsg)) {
            CommonDialogFragment.builder(activity)
                    .setMessage(unbindMsg)
                    .setPositiveButton(R.string.user_weixin_unbind_confirm_txt)
                    .setPositiveListener(positiveListener)
                    .setNegativeButton(R.string.cancel)
                    .setCancelable(false)
                    .show()
        }
    }

    /**
     * 忽略警告绑定微信号
     */
    fun bindWeiXinIgnoreWarning(activity: FragmentActivity, positiveListener: View.OnClickListener) {
        //提示警告，忽略可能产生的后果，继续执行
        CommonDialogFragment.builder(activity)
                .setMessage(R.string.user_has_been_bound_other_wechat)
                .setPositiveButton(R.string.user_weixin_confirm_rebind_txt)
                .setPositiveListener(positiveListener)
                .setNegativeButton(R.string.cancel)
                .setCancelable(false)
                .show()
    }

    /**
     * 重新绑定微信号
     */
    fun rebindWeiXin(pContext: FragmentActivity, positiveListener: View.OnClickListener) {
        // This is the same dialog as in bindWeiXinIgnoreWarning, except for its message.
        CommonDialogFragment.builder(pContext)
            .setMessage(R.string.user_weixin_has_been_bound)
            .setPositiveButton(R.string.user_weixin_confirm_rebind_txt)
            .setPositiveListener(positiveListener)
            .setNegativeButton(R.string.cancel)
            .setCancelable(false)
            .show()
    }
}
