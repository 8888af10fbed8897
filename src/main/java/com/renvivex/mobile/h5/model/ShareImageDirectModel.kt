package com.renvivex.mobile.h5.model

/**
 * H5 命令 10028: base64 图片与分享渠道
 */
class ShareImageDirectModel(val image: String, val channel: String)
