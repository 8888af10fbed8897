/*
 * Holds the event names and value strings used for analytics reporting (埋点上报), covering app start,
 * app duration and use time, and each step of the welcome, WeChat login with phone binding, and
 * phone-code registration flows. All are compile-time string constants in a companion object. Some
 * names are event keys that need one of a fixed set of values: REGISTER_TYPE pairs with the
 * VALUE_REGISTER_TYPE_* strings, and CHILDREN_GENDER pairs with the VALUE_CHOOSE_SEX_* strings.
 */
package com.renvivex.picbook.analytics

//埋点上报观测信息

class FridayConstant{
    /**
     * Members are read as FridayConstant.NAME with no instance. Renaming a constant changes
     * nothing that is sent, but editing a literal changes the reported key or value itself.
     */
    companion object{
        const val APP_START = "app_start"

        const val APP_DURATION = "app_duration"

        const val USE_TIME = "use_time"

        // 进入登录注册页
        const val ACCESS_WELCOME = "login_register_enter_login_register_page"

        //点击微信登录
        const val WELCOME_CLICK_WX_LOGIN = "login_register_click_wehchat_login"
        //点击「手机验证码登录」
        const val WELCOME_CLICK_PHNE = "login_register_click_mobile_sms_login"
        //点击学生登录
        const val WELCOME_CLICK_STUDENT_ACCOUNT = "login_register_click_student_login"


        //微信登录成功
        const val WX_LOGIN_SUCCESS = "wehchat_login_success"

        //微信登录后绑定手机
        const val WX_LOGIN_BIND_PHONE = "weichat_enter_mobile_binding"
        /**
         * Steps after entering the WeChat phone-binding page: requesting the SMS code, then a
         * successful binding.
         */
        const val WX_LOGIN_BIND_PHONE_CLICK_GET_CODE = "wechat_click_get_sms"
        const val WX_LOGIN_VERIFY_PHONE_SUCCESS = "wechat_mobile_binding_success"


        //用户注册方式
        const val REGISTER_TYPE = "register_type"
        //微信注册
        const val VALUE_REGISTER_TYPE_WX = "微信注册"
        //手机验证码方式
        const val VALUE_REGISTER_TYPE_PHONE = "手机验证码注册"
        // 点击获取验证码
        const val PHONE_LOGIN_CLICK_GET_CODE = "mobile_login_click_get_sms"

        // 选择性别
        const val PHONE_LOGIN_CHOOSE_SEX = "mobile_login_choose_gender"

        // 枚举
        const val CHILDREN_GENDER = "children_gender"
        /**
         * Chinese values for CHILDREN_GENDER: boy, then girl.
         */
        const val VALUE_CHOOSE_SEX_BOY = "男"
        const val VALUE_CHOOSE_SEX_GIRL = "女"

        // 点击骰子随机生成昵称
        const val PHONE_LOGIN_CLICK_RANDOM_NAME = "mobile_login_click_dice"
        // 完成填写昵称
        const val PHONE_LOGIN_COMPLETE_CHILDREN_NAME = "mobile_login_finish_enter_nickname"
        // 完成注册
        const val PHONE_LOGIN_REGISTER_SUCCESS = "mobile_login_register_success"
        // 已注册的用户登录成功
        const val PHONE_LOGIN_SUCCESS = "mobile_login_login_success"
    }
}
