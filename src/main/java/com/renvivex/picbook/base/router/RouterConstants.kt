/*
 * Holds the route path string for the web picture-book screen as a shared constant.
 */
package com.renvivex.picbook.base.router

object RouterConstants {
    /**
     * 地址：/module_name/path_name 如：/account/LoginActivity description：如果协议字段之间有分隔符出现，那么该分隔符之间的字符串就需要加注释进行说明
     */
    val ROUTER_PATH_CARE_WEB_ACTIVITY = "/web/PicBookActivity"
}
