package com.renvivex.mobile.h5.model

/**
 * 导航栏配置 (H5 命令 10037 的 extras), action 为 reset 或 update
 */
class ConfNavModel(
    val action: String?,
    val confNavBase: ConfNavBaseModel?,
    val confNavTitle: ConfNavTitleModel?,
    val confNavLeft: ConfNavLeftModel?,
    val confNavRight: ConfNavRightModel?
)
