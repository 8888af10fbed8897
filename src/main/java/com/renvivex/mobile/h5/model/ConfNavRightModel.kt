package com.renvivex.mobile.h5.model

/**
 * 导航栏右侧项
 */
class ConfNavRightModel(
    val confNavRightText: String?,
    val confNavRightImg: String?,
    val confNavRightAction: String?,
    val unfollowItemColor: Boolean?
)
