package com.renvivex.picbook.pro.wxapi

import com.renvivex.mobile.socialshare.weixin.BaseWXSocialEntryActivity
import com.renvivex.picbook.wx.WeiXinBindHelper
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth

/**
 * The activity WeChat starts with its replies (`<applicationId>.wxapi.WXEntryActivity`).
 */
class WXEntryActivity : BaseWXSocialEntryActivity() {

    override fun onResp(baseResp: BaseResp) {
        // An auth answer counts only with the state of the app's own last request
        if (baseResp is SendAuth.Resp && !WeiXinBindHelper.takeAuthState(baseResp.state)) {
            finish()
            return
        }
        super.onResp(baseResp)
    }
}
