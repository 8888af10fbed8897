package com.renvivex.mobile.h5.model

/**
 * 导航栏基础样式: 展示形式与颜色
 */
class ConfNavBaseModel(
    val viewLayout: String?,
    var confNavBgColor: String?,
    var confNavGradStartColor: String?,
    var confNavGradEndColor: String?,
    var confNavItemsColor: String?
)
