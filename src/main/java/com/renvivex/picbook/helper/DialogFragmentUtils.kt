/*
 * Guards dismissal of a DialogFragment so that it runs only when the fragment and its dialog exist
 * and the dialog is showing.
 */
package com.renvivex.picbook.helper

import androidx.fragment.app.DialogFragment

/**
 * 提供一些DialogFragment 有用的方法
 */
object DialogFragmentUtils {

    /**
     * 判断 DialogFragment 的Dialog是否显示中
     */
    fun isDialogShowing(dialogFragment: DialogFragment?): Boolean {
        return dialogFragment != null && dialogFragment.dialog != null && dialogFragment.dialog?.isShowing ?: false
    }

    /**
     * 关闭 DialogFragment 的Dialog（允许状态丢失）
     */
    fun dismissAllowingStateLossDialog(dialogFragment: DialogFragment?) {
        if (isDialogShowing(dialogFragment)) {
            // The state-loss variant lets the dismiss go through even after the host has saved its
            // state.
            dialogFragment?.dismissAllowingStateLoss()
        }
    }
}
