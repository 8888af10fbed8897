package com.renvivex.picbook.pro.wxapi

import com.renvivex.mobile.socialshare.weixin.BaseWXSocialEntryActivity

/**
 * The activity WeChat starts with its replies (`<applicationId>.wxapi.WXEntryActivity`).
 */
class WXEntryActivity : BaseWXSocialEntryActivity()
