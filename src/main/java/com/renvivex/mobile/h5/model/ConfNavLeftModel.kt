package com.renvivex.mobile.h5.model

/**
 * 导航栏左侧项
 */
class ConfNavLeftModel(
    val confNavLeftText: String?,
    val confNavLeftImg: String?,
    val confNavLeftAction: String?,
    val unfollowItemColor: Boolean?
)
