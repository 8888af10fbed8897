/*
 * Runs the SMS verification-code step of phone login, for both plain phone login and the flow that
 * carries a WeChat auth code. It reads the phone number and auth code from a PhoneLoginViewModel
 * shared with the hosting PhoneLoginActivity. It sends resend and login requests through its own
 * InputVerifyCodeViewModel. LiveData observers turn the countdown, send results, login results and
 * picture-captcha results into view changes and navigation. Visibility changes restart the
 * countdown on request and show or hide the keyboard. A hidden tap counter on the title toggles a
 * device config flag.
 */
package com.renvivex.picbook.login.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvivex.mobile.util.StringUtil
import com.renvivex.mobile.util.ToastUtil
import com.renvivex.picbook.R
import com.renvivex.picbook.base.BaseFragment
import com.renvivex.picbook.base.ErrorCode
import com.renvivex.picbook.base.config.ConfigDeviceInfo
import com.renvivex.picbook.base.friday.FridayEventHelper
import com.renvivex.picbook.base.ui.widget.VerifyCodeView
import com.renvivex.picbook.helper.MainPageHelper
import com.renvivex.picbook.helper.PictureVerifyCodeDialogHelper
import com.renvivex.picbook.login.viewmodel.InputVerifyCodeViewModel
import com.renvivex.picbook.login.viewmodel.PhoneLoginViewModel

class InputVerifyCodeFragment : BaseFragment() {
    private var mContext: PhoneLoginActivity? = null
    private var mRootView: View? = null
    private var mVerifyCodeView: VerifyCodeView? = null
    private lateinit var mTitleTextView: TextView
    private lateinit var mPhoneSendVerifyCodeTextView: TextView
    private lateinit var mVerifyCodeCountDownTextView: TextView
    private lateinit var mReSendVerifyCodeTextView: TextView
    private lateinit var mPhoneLoginViewModel: PhoneLoginViewModel
    private lateinit var mInputVerifyCodeViewModel: InputVerifyCodeViewModel
    private var mPictureVerifyCodeDialogFragment: PictureVerifyCodeDialogFragment? = null
    private var mLastTime: Long = 0
    private var mPressCounter: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the host is not a PhoneLoginActivity; setUserVisibleHint and the
        // toasts rely on this reference.
        mContext = activity as PhoneLoginActivity
        // Scoped to the activity, so phone number, auth code and user info are the same instance
        // other login fragments see; the second model below is scoped to this fragment only.
        mPhoneLoginViewModel = ViewModelProviders.of(activity!!).get(PhoneLoginViewModel::class.java)
        mInputVerifyCodeViewModel = ViewModelProviders.of(this).get(InputVerifyCodeViewModel::class.java)
        mInputVerifyCodeViewModel.setCommonViewModel(mPhoneLoginViewModel)
        setCommonViewModel(mInputVerifyCodeViewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Views are looked up once here; the lateinit fields must not be touched before
        // onCreateView has run.
        mRootView = inflater.inflate(R.layout.login_input_verify_code_fragment, container, false)
        mVerifyCodeView = mRootView!!.findViewById(R.id.input_verify_code_view)
        mPhoneSendVerifyCodeTextView = mRootView!!.findViewById(R.id.verify_code_send_status_tv)
        mVerifyCodeCountDownTextView = mRootView!!.findViewById(R.id.verify_code_count_down_tv)
        mReSendVerifyCodeTextView = mRootView!!.findViewById(R.id.verify_code_re_send_tv)
        mTitleTextView = mRootView!!.findViewById(R.id.input_msg_tv)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initObserver()
        // Runs after the observers are registered, so the countdown restarts each time the view is
        // recreated, not only on first display.
        mInputVerifyCodeViewModel.startCountDown()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // The flag is cleared right after the restart, so one request from the shared model
            // yields exactly one new countdown.
            if (mPhoneLoginViewModel.getCountDownShouldReSend()) {
                mInputVerifyCodeViewModel.startCountDown()
                mPhoneLoginViewModel.setCountDownShouldReSend(false)
            }
        }
        // The keyboard handling below is skipped while the fragment has no activity reference; the
        // countdown check above still runs.
        val loginActivity = mContext ?: return
        if(isVisibleToUser) {
            if(mVerifyCodeView != null) {
                loginActivity.showKeyboard(mVerifyCodeView!!.editText)
            }
        } else {
            // Leaving the page drops any partly typed code, so returning always starts from an
            // empty input.
            mVerifyCodeView?.clearText()
            loginActivity.hideKeyboard()
        }
    }

    private fun initView() {
        val phone: String? = mPhoneLoginViewModel.livePhoneNumber.value
        if (!StringUtil.isBlank(phone)) {
            val sendStatus: String = String.format(resources.getString(R.string.login_verify_code_send_status, phone))
            mPhoneSendVerifyCodeTextView.setText(sendStatus)
        }

        // The listener picks the login path from the shared auth code at the moment the last digit
        // is entered, not when the page opened.
        mVerifyCodeView!!.setInputCompleteListener(object : VerifyCodeView.InputCompleteListener {
            override fun inputComplete() {
                // A non-blank WeChat auth code in the shared model marks the WeChat flow.
                if (isWeChatLogin()) {
                    loginWithVerifyCode()
                } else {
                    goToNextStep()
                }
            }

            // Invalid input is ignored here; nothing is shown and no request is made.
            override fun invalidContent() {

            }
        })
        mReSendVerifyCodeTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val phone: String? = mPhoneLoginViewModel.livePhoneNumber.value
                if (!StringUtil.isBlank(phone)) {
                    // Nothing is sent while the phone number is null or blank.
                    mInputVerifyCodeViewModel.getVerifyCode(phone!!)
                }
            }
        })

        mTitleTextView.setOnClickListener(object: View.OnClickListener {
            override fun onClick(view: View) {
                verifySwitch()
            }
        })
    }

    private fun initObserver() {
        mPhoneLoginViewModel.livePhoneNumber.observe(viewLifecycleOwner, object : Observer<String?> {
            override fun onChanged(phone: String?) {
                if (!StringUtil.isBlank(phone)) {
                    val sendStatus: String = String.format(resources.getString(R.string.login_verify_code_send_status, phone))
                    mPhoneSendVerifyCodeTextView.setText(sendStatus)
                }
            }
        })

        mInputVerifyCodeViewModel.liveVerifyCodeCountDown.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(seconds: Int?) {
                // A null seconds value is passed through to the format string unchanged.
                val countDown: String = String.format(resources.getString(R.string.login_verify_code_count_down), *arrayOf(seconds))
                mVerifyCodeCountDownTextView.setText(countDown)
            }
        })
        mInputVerifyCodeViewModel.liveVerifyCodeCountDownFinished.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(finished: Boolean) {
                if (finished) {
                    mReSendVerifyCodeTextView.setVisibility(View.VISIBLE)
                    mVerifyCodeCountDownTextView.setVisibility(View.GONE)
                } else {
                    mReSendVerifyCodeTextView.setVisibility(View.GONE)
                    mVerifyCodeCountDownTextView.setVisibility(View.VISIBLE)
                }
            }
        })
        mInputVerifyCodeViewModel.liveGetVerifyCodeResult.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(code: Int?) {
                // A null result is treated like any non-zero failure: the resend button comes back
                // and the countdown is hidden.
                if (code == null || code != 0) {
                    // 3010: a picture verify code is required before sending the SMS
                    if (code != null && code == ErrorCode.GET_VERIFY_NEED_PIC) {
                        popPictureVerifyCodeDialog()
                    } else {
                        ToastUtil.showToast(mContext, R.string.login_get_verify_code_error)
                    }
                    mReSendVerifyCodeTextView.setVisibility(View.VISIBLE)
                    mVerifyCodeCountDownTextView.setVisibility(View.GONE)
                } else {
                    mReSendVerifyCodeTextView.setVisibility(View.GONE)
                    mVerifyCodeCountDownTextView.setVisibility(View.VISIBLE)
                }
            }
        })
        mInputVerifyCodeViewModel.liveLoginResult.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(code: Int?) {
                // On success, a non-blank username in the shared user info goes to the main page;
                // a missing user or blank username goes to the children-info step. Example: a
                // username of "" takes the children-info path.
                if (code != null && code == 0) {
                    val userInfo = mPhoneLoginViewModel.liveUserInfo.value
                    if (userInfo != null && !userInfo!!.getUsername().isNullOrBlank()) {
                        MainPageHelper.goToMainPage(activity!!)
                    } else {
                        goToInputChildrenInfo()
                    }

                    // Analytics events are sent after navigation starts, and which ones depend on
                    // the same auth-code check used at input time.
                    if (isWeChatLogin()) {
                        FridayEventHelper.onEventWithProp("wechat_mobile_binding_success", arrayOf("register_type", "微信注册"))
                        FridayEventHelper.onEvent("wehchat_login_success")
                    } else {
                        FridayEventHelper.onEvent("mobile_login_login_success")
                    }
                } else {
                    // The input is cleared for every failure, but only codes 3013 and 3012 show a
                    // toast; any other code fails silently.
                    mVerifyCodeView!!.clearText()
                    if (code != null && code == 3013) {
                        ToastUtil.showToast(activity, R.string.login_message_verify_code_invalid)
                    } else if (code != null && code == 3012) {
                        ToastUtil.showToast(activity, R.string.login_message_verify_code_error)
                    }
                }
            }
        })
        // This result comes from the shared model's captcha-backed send. Success closes the dialog
        // through the helper and restarts the countdown, the same as a normal send.
        mPhoneLoginViewModel.liveMessageVerifyCodeResult.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(code: Int?) {
                if (code != null && code == 0) {
                    PictureVerifyCodeDialogHelper.verifySuccess(mPictureVerifyCodeDialogFragment)
                    mReSendVerifyCodeTextView.setVisibility(View.GONE)
                    mVerifyCodeCountDownTextView.setVisibility(View.VISIBLE)
                    mInputVerifyCodeViewModel.startCountDown()
                } else {
                    PictureVerifyCodeDialogHelper.verifyFail(mPictureVerifyCodeDialogFragment, code!!)
                }
            }
        })
    }

    /**
     * Despite its name this performs the plain phone login with the typed code; there is no local
     * step switch.
     */
    private fun goToNextStep() {
        val editContent: String? = mVerifyCodeView!!.editContent
        if (!StringUtil.isBlank(editContent)) {
            mInputVerifyCodeViewModel.loginWithVerifyCode(editContent!!)
        } else {
            ToastUtil.showToast(activity, R.string.login_tip_input_verify_code)
        }
    }

    private fun loginWithVerifyCode() {
        val wxAuthCode: String? = mPhoneLoginViewModel.getWxAuthCode()
        val editContent: String? = mVerifyCodeView!!.editContent
        // The phone may be null here; it is passed on as is, and only the typed code is checked
        // before the request.
        val phone: String? = mPhoneLoginViewModel.livePhoneNumber.value

        if (!StringUtil.isBlank(editContent)) {
            // Only reached when isWeChatLogin() is true, so the auth code is non-blank here.
            mInputVerifyCodeViewModel.loginWithWeChat(wxAuthCode!!, phone, editContent)
        } else {
            ToastUtil.showToast(activity, R.string.login_tip_input_verify_code)
        }
    }

    private fun popPictureVerifyCodeDialog() {
        val phone: String? = mPhoneLoginViewModel.livePhoneNumber.value
        // When the phone number is blank no dialog is built, and mPictureVerifyCodeDialogFragment
        // keeps any earlier instance.
        if (!StringUtil.isBlank(phone)) {
            // A new dialog replaces the stored reference on each captcha demand, so the result
            // observer always reports to the latest one.
            mPictureVerifyCodeDialogFragment = PictureVerifyCodeDialogFragment.createBuilder(activity!!, activity!!.supportFragmentManager)
                    .setConfirmListener(object : PictureVerifyCodeDialogFragment.IPictureVerifyConfirmListener {
                        override fun onConfirmClick(captchaKey: String?, captchaCode: String?) {
                            // Uses the phone as read when the dialog was built, not the current value.
                            mPhoneLoginViewModel.getVerifyCode(phone!!, captchaKey!!, captchaCode!!)
                        }
                    })
                    .setCancelable(false)
                    .build()
        }

    }

    private fun goToInputChildrenInfo() {
        (activity as PhoneLoginActivity).switchFragment(PhoneLoginActivity.INDEX_INPUT_CHILDREN_INFO)
    }

    private fun isWeChatLogin(): Boolean {
        val wxAuthCode: CharSequence? = mPhoneLoginViewModel.getWxAuthCode()
        // A null or blank auth code means plain phone login.
        return !(wxAuthCode == null || wxAuthCode!!.isBlank())
    }

    // Eight taps on the title, each within two seconds of the last counted one, toggle the debug switch
    private fun verifySwitch() {
        // Traced as written: the first tap after a gap of more than 2000 ms sets mLastTime and
        // resets the counter to 0. Later taps within 2000 ms of that first tap count 1, 2, and so
        // on. The ninth tap reaches 8 and toggles the flag. Further taps in the same window count
        // past 8 and do not toggle again.
        ++mPressCounter
        if (System.currentTimeMillis() - mLastTime > 2000) {
            mLastTime = System.currentTimeMillis()
            mPressCounter = 0
        } else if (mPressCounter == 8) {
            // The flag is read once and written back inverted, and the toast shows the new value.
            val baiduSdkUse = ConfigDeviceInfo.holder.isBaiduSdkUse
            ConfigDeviceInfo.holder.isBaiduSdkUse = !baiduSdkUse
            ToastUtil.showToast(activity, getString(R.string.debug_https_switch)
                    + " - " + (!baiduSdkUse).toString())
        }
    }

    companion object {

        private const val TAG = "InputVerifyCodeFragment"
    }
}
