package com.renvivex.mobile.h5.model

/**
 * 标题的详细配置
 */
class ConfNavDetailTitleModel(
    val title: String?,
    val titleImage: String?,
    val titleColor: String?,
    val titleAction: String?,
    val titleFontSize: Float?,
    val titleFontWeight: Int?,
    val imagePosition: Int?
)
