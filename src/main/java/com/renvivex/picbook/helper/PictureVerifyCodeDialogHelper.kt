/*
 * Handles a picture verify code result: success dismisses the dialog if it is showing, and failure
 * shows the error text on the dialog and fetches a new code.
 */
package com.renvivex.picbook.helper

import com.renvivex.picbook.R
import com.renvivex.picbook.login.ui.PictureVerifyCodeDialogFragment

object PictureVerifyCodeDialogHelper {

    /**
     * 通知验证码弹窗关闭
     */
    fun verifySuccess(dialogFragment: PictureVerifyCodeDialogFragment?) {
        DialogFragmentUtils.dismissAllowingStateLossDialog(dialogFragment)
    }

    /**
     * 提示验证码错误并重新获取验证码
     */
    fun verifyFail(dialogFragment: PictureVerifyCodeDialogFragment?, code: Int) {
        // A null dialog fragment makes both calls do nothing.
        dialogFragment?.onVerifyErrorText(R.string.login_pic_verify_code_error)
        dialogFragment?.fetchPictureVerifyCode(true)
    }
}
