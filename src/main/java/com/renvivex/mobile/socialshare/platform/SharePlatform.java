package com.renvivex.mobile.socialshare.platform;

/**
 * All three WEIXIN values share one app check, and QQ and QZONE share another.
 */
public enum SharePlatform {
    WEIXIN(),//微信聊天界面
    WEIXIN_MOMENT(),//微信朋友圈
    WEIXIN_MINI_APP(),//微信小程序
    QQ(),//QQ聊天界面
    QZONE();//QQ空间
}
