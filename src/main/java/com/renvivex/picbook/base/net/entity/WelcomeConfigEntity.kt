package com.renvivex.picbook.base.net.entity

/**
 * picbookUrl is the H5 main page, userProtocolUrl the user agreement page.
 */
class WelcomeConfigEntity {
    var picbookUrl: String? = null
    var userProtocolUrl: String? = null
}
