package com.renvivex.picbook.base.net.entity

/**
 * key names the picture captcha; captcha is the picture, a PNG in Base64.
 */
class CaptchaEntity {
    var key: String? = null
    var captcha: String? = null
}
