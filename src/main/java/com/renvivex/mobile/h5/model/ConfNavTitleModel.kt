package com.renvivex.mobile.h5.model

/**
 * 导航栏主标题与副标题
 */
class ConfNavTitleModel(
    val mainTitleConfig: ConfNavDetailTitleModel?,
    val subTitleConfig: ConfNavDetailTitleModel?,
    val confNavMainTitle: String?,
    val confNavSubTitle: String?
)
