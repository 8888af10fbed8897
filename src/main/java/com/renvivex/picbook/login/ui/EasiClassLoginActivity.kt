/*
 * Runs an account-and-password login screen: the login button stays disabled until both fields
 * hold non-blank text, and a click hashes the password and passes it to the view model. An
 * observer on the view model's login result LiveData decides what follows. A result asking for a
 * picture captcha opens a dialog whose confirm repeats the same login with the captcha key and
 * value, and later results update or close that dialog.
 */
package com.renvivex.picbook.login.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvivex.mobile.util.MD5Utils
import com.renvivex.mobile.util.NetworkUtil
import com.renvivex.mobile.util.StringUtil
import com.renvivex.mobile.util.ToastUtil
import com.renvivex.picbook.R
import com.renvivex.picbook.base.BaseNavigationBarActivity
import com.renvivex.picbook.base.ErrorCode
import com.renvivex.picbook.base.ui.widget.CommonButton
import com.renvivex.picbook.helper.DialogFragmentUtils
import com.renvivex.picbook.helper.MainPageHelper
import com.renvivex.picbook.helper.PictureVerifyCodeDialogHelper
import com.renvivex.picbook.login.ui.listener.SimpleTextWatcher
import com.renvivex.picbook.login.viewmodel.EasiClassLoginViewModel

class EasiClassLoginActivity : BaseNavigationBarActivity() {
    private lateinit var mViewModel: EasiClassLoginViewModel
    private lateinit var mLoginButton: CommonButton
    private lateinit var mAccountEditText: EditText
    private lateinit var mPasswordEditText: EditText
    /**
     * Stays null until a result asks for a picture captcha, and the result handlers pass it along
     * to update or close it.
     */
    private var mPictureVerifyCodeDialogFragment: PictureVerifyCodeDialogFragment? = null

    companion object {

        fun start(context: Context) {
            context.startActivity(Intent(context, EasiClassLoginActivity::class.java))
        }
    }

    /**
     * initData must run before initView, because initView registers an observer on mViewModel and
     * reading the lateinit field earlier would throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupWindow()
        setNavigationBarVisibility(View.GONE)
        setContentLayout(R.layout.login_easiclass_activity)
        initData()
        initView()
        bindViewModel(mViewModel)
    }

    private fun initData() {
        mViewModel = ViewModelProviders.of(this).get(EasiClassLoginViewModel::class.java)
    }

    private fun initView() {
        mLoginButton = findViewById(R.id.login_button)
        mAccountEditText = findViewById(R.id.login_input_account_editText)
        mPasswordEditText = findViewById(R.id.login_input_password_editText)
        handleButtonHighLight(mAccountEditText, mPasswordEditText, mLoginButton)
        mLoginButton.setOnClickListener {
            // This is checked on every click, so an offline tap only shows a toast and never
            // reaches the view model.
            if(!NetworkUtil.isNetworkAvailable(this)){
                ToastUtil.showToast(this, R.string.care_common_network_error_retry_tip)
                return@setOnClickListener
            }
            val account = mAccountEditText.text.toString()
            // The view model receives the MD5 digest in lowercase, never the typed password, and
            // the captcha dialog path hashes it the same way.
            val password = MD5Utils.toMd5(mPasswordEditText.text.toString()).lowercase()
            mViewModel.loginWithEasiClass(account, password, "", "")
        }

        // A null code matches none of the branches and falls through to the generic network error
        // toast.
        mViewModel.liveLoginResult.observe(this, Observer { code: Int? ->
            when (code) {
                0 -> {
                    MainPageHelper.goToMainPage(this)
                    PictureVerifyCodeDialogHelper.verifySuccess(mPictureVerifyCodeDialogFragment)
                }
                /**
                 *  弹出验证码弹窗
                 */
                ErrorCode.GET_VERIFY_NEED_PIC -> {
                    popPictureVerifyCodeDialog()
                }
                // Both codes show the same toast and hand the captcha dialog to the dismiss
                // helper, so the user goes back to editing the form.
                3001, 3014 -> {
                    ToastUtil.showToast(this, R.string.login_account_or_password_error)
                    DialogFragmentUtils.dismissAllowingStateLossDialog(mPictureVerifyCodeDialogFragment)
                }
                /**
                 * 验证失败
                 */
                ErrorCode.GET_VERIGY_PIC_ERROR -> {
                    // code cannot be null inside this branch because it matched an ErrorCode
                    // constant, so the non-null assertion cannot throw.
                    PictureVerifyCodeDialogHelper.verifyFail(
                        mPictureVerifyCodeDialogFragment,
                        code!!
                    )
                }

                else -> {
                    ToastUtil.showToast(this, R.string.net_error_and_retry)
                }
            }
        })
        setOnBackListener {
            finish()
        }
    }

    private fun popPictureVerifyCodeDialog() {
        // The account and hashed password are captured when the dialog opens, so a confirm resends
        // these values even if the fields change while the dialog is up.
        val account = mAccountEditText.text.toString()
        val password = MD5Utils.toMd5(mPasswordEditText.text.toString()).lowercase()
        mPictureVerifyCodeDialogFragment =
            PictureVerifyCodeDialogFragment.createBuilder(this, supportFragmentManager)
                .setCancelable(false)
                .setOnConfirmListener(object : PictureVerifyCodeDialogFragment.IPictureVerifyConfirmListener {
                    override fun onConfirmClick(captchaKey: String?, captchaValue: String?) {
                        mViewModel.loginWithEasiClass(account, password, captchaKey, captchaValue)
                    }

                }).show()
    }

    private fun handleButtonHighLight(editText1: EditText, editText2: EditText, buttonView: View) {
        buttonView.isEnabled = false
        editText1.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                super.afterTextChanged(editable)
                // Both watchers recompute the same condition, so the current text of both fields
                // decides the state; for example, an account of two spaces with a password of abc
                // leaves the button disabled.
                buttonView.isEnabled = hasContent(editText1) && hasContent(editText2)
            }
        })

        editText2.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                super.afterTextChanged(editable)
                buttonView.isEnabled = hasContent(editText1) && hasContent(editText2)
            }
        })
    }

    private fun hasContent(editText: EditText): Boolean {
        return !StringUtil.isBlank(editText.text.toString().trim())
    }
}
