package com.renvivex.picbook.base.net

import com.renvivex.picbook.base.config.ConfigServerInfo

object NetworkConstant {

    /**
     * Base URL of the PicBook API, built from the server address in ConfigServerInfo.
     */
    val envUrl: String
        get() = ConfigServerInfo.SERVER_ADDRESS
}
