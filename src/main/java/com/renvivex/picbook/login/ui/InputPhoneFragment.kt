/*
 * Handles the phone-number step of phone login. The user must tick the agreement box before the
 * get-code button is enabled. A number that passes an 11-digit check is sent to
 * InputPhoneNumberViewModel to request an SMS code, and its observed result either moves the
 * activity to fragment index 1 or opens a picture-captcha dialog. That dialog's confirm goes
 * through the activity-scoped PhoneLoginViewModel, whose result completes or fails the dialog. A
 * one-second timer shakes the agreement row while an 11-character number sits next to an unticked
 * box.
 */
package com.renvivex.picbook.login.ui

import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvivex.mobile.util.StringUtil
import com.renvivex.mobile.util.ToastUtil
import com.renvivex.picbook.R
import com.renvivex.picbook.base.BaseFragment
import com.renvivex.picbook.base.ErrorCode
import com.renvivex.picbook.base.PicBookWebActivity
import com.renvivex.picbook.base.config.ConfigServerInfo
import com.renvivex.picbook.base.friday.FridayEventHelper
import com.renvivex.picbook.base.ui.widget.CommonButton
import com.renvivex.picbook.base.ui.widget.text.OnLinkClickListener
import com.renvivex.picbook.base.ui.widget.text.TextViewLinkHelper
import com.renvivex.picbook.helper.PictureVerifyCodeDialogHelper
import com.renvivex.picbook.login.ui.listener.SimpleTextWatcher
import com.renvivex.picbook.login.viewmodel.InputPhoneNumberViewModel
import com.renvivex.picbook.login.viewmodel.PhoneLoginViewModel
import java.util.regex.Pattern

class InputPhoneFragment : BaseFragment() {

    /**
     * Set in onCreate by casting the host activity; the cast throws if the host is not a
     * PhoneLoginActivity. It is used to show and hide the keyboard.
     */
    private var mContext: PhoneLoginActivity? = null

    /**
     * 根节点
     */
    private var mRootView: View? = null

    /**
     * 标题
     */
    private var mPhoneNumberTitleView: TextView? = null

    /**
     * 输入手机号
     */
    private var mPhoneNumberEditText: EditText? = null

    /**
     * 协议checkbox
     */
    private var mAgreementLayout: View? = null
    private var mAgreeTextView: TextView? = null
    private var mCheckBox: CheckBox? = null

    /**
     * 获取验证码
     */
    private var mGetCodeButton: CommonButton? = null

    /**
     * 用户协议
     */
    private var mLinkTextView: TextView? = null
    private var mLinkTextHelper: TextViewLinkHelper? = null

    /** 公用viewModel */
    private var mPhoneLoginViewModel: PhoneLoginViewModel? = null
    /** 输入手机号viewModel */
    private lateinit var mInputPhoneNumberViewModel: InputPhoneNumberViewModel

    /**
     * True only while the phone text is exactly 11 characters and the box is unticked. It is read
     * on every timer tick and forced false when the fragment is hidden.
     */
    private var mSharkSwitch = false

    private var mShakeCountDownTimer: CountDownTimer? = null

    /**
     * Null until a need-picture error opens the dialog. It is kept so the shared view model's
     * captcha result can be reported back to that same dialog.
     */
    private var mPictureVerifyCodeDialogFragment: PictureVerifyCodeDialogFragment? = null

    companion object {
        private const val TAG = "InputPhoneFragment"
        /**
         * 协议checkbox抖动检查时间
         */
        private const val SHARK_COUNT_DOWN_PERIOD = 1000L
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = activity as PhoneLoginActivity
        // Scoped to the activity, so the next fragment shares this state. The fragment-scoped
        // model is linked to it here, and that link must exist before any request is made.
        mPhoneLoginViewModel = ViewModelProviders.of(activity!!).get(PhoneLoginViewModel::class.java)
        mInputPhoneNumberViewModel = ViewModelProviders.of(this).get(InputPhoneNumberViewModel::class.java)
        mInputPhoneNumberViewModel.setCommonViewModel(mPhoneLoginViewModel!!)
        setCommonViewModel(mInputPhoneNumberViewModel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = inflater.inflate(R.layout.login_input_phone_fragment, container, false)

        mPhoneNumberTitleView = mRootView!!.findViewById(R.id.login_input_phone_title_tv)
        mPhoneNumberEditText = mRootView!!.findViewById(R.id.login_input_phone_et)
        mCheckBox = mRootView!!.findViewById(R.id.agree_cb)
        mAgreementLayout = mRootView!!.findViewById(R.id.user_agreement_layout)
        mAgreeTextView = mRootView!!.findViewById(R.id.agree_tv)
        mLinkTextView = mRootView!!.findViewById(R.id.user_agreement_tv)
        mGetCodeButton = mRootView!!.findViewById(R.id.get_code_btn)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

        // The get-code button is enabled only while the box is ticked, so the click handler below
        // runs only after agreement.
        mCheckBox!!.setOnCheckedChangeListener { compoundButton, isChecked ->
            mAgreeTextView!!.isEnabled = isChecked
            mAgreeTextView!!.isEnabled = isChecked
            mGetCodeButton!!.isEnabled = isChecked
            mLinkTextView!!.isActivated = isChecked
            mLinkTextHelper!!.isEnabled = isChecked
            updateShakeSwitch()
        }

        mGetCodeButton!!.setOnClickListener {
            if (isWeChatLogin()) {
                FridayEventHelper.onEvent("wechat_click_get_sms")
            } else {
                FridayEventHelper.onEvent("mobile_login_click_get_sms")
            }
            val phone = mPhoneNumberEditText!!.text.toString()
            // For example, "13800138000" passes. "23800138000" or a 10-digit number shows the
            // error toast and sends no request.
            if (isChinaPhoneNum(phone)) {
                // 获取验证码
                mInputPhoneNumberViewModel.getVerifyCode(phone)
            } else {
                ToastUtil.showToast(activity, R.string.login_input_phone_error)
            }
        }

        mPhoneNumberEditText!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                updateShakeSwitch()
            }
        })

        mContext!!.showKeyboard(mPhoneNumberEditText!!)

        initObserver()
        // Started after the observers. It keeps ticking until onDestroyView cancels it.
        initSharkCountDown()
        if (isWeChatLogin()) {
            FridayEventHelper.onEvent("weichat_enter_mobile_binding")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        mShakeCountDownTimer?.cancel()
    }

    /**
     * This can be called before onCreate or onCreateView have run, which is why
     * mPhoneLoginViewModel, the edit text and mContext are null-checked here.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            if (mPhoneLoginViewModel != null && isWeChatLogin()) {
                FridayEventHelper.onEvent("weichat_enter_mobile_binding")
            }
            updateShakeSwitch()
            if (mPhoneNumberEditText != null && mContext != null) {
                mContext!!.showKeyboard(mPhoneNumberEditText!!)
            }
        } else {
            // Clearing the switch makes the next timer tick reset its counter, so no shake plays
            // while the page is hidden.
            mSharkSwitch = false
            mContext?.hideKeyboard()
        }
    }

    private fun initView() {
        // The listener is attached after initView, so the disabled state is applied directly here
        // rather than through the listener.
        mCheckBox!!.isChecked = false
        mAgreeTextView!!.isEnabled = false
        mGetCodeButton!!.isEnabled = false

        val wxAuthCode = mPhoneLoginViewModel!!.getWxAuthCode()
        if (!wxAuthCode.isNullOrBlank()) {
            mPhoneNumberTitleView!!.setText(R.string.login_phone_bind)
        }
        // 协议
        initUserAgreement()
    }

    /**
     * Turns the text view's existing text into a clickable span that points at the configured
     * protocol URL. The helper starts disabled to match the unticked box.
     */
    private fun initUserAgreement() {
        val linkText = mLinkTextView!!.text.toString()
        val colorStateList = resources.getColorStateList(R.color.widget_text_gray_color_selector)
        mLinkTextHelper = TextViewLinkHelper(linkText)
        mLinkTextHelper!!.isEnabled = false
        var agreementUrl = ConfigServerInfo.holder.userProtocolUrl
        val colorSpan = mLinkTextHelper!!.createSpannable(agreementUrl, colorStateList, object : OnLinkClickListener {
            override fun onLinkClick(link: String): Boolean {
                if (link.startsWith("http") || link.startsWith("https")) {
                    PicBookWebActivity.launch(context!!, link, true)
                } else {
                    PicBookWebActivity.launch(context!!, "http://$link", true)
                }
                return false
            }
        })
        mLinkTextView!!.text = colorSpan
        mLinkTextView!!.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initSharkCountDown() {
        // A duration of Long.MAX_VALUE makes the timer tick once per second with no practical end,
        // so onFinish is left empty.
        mShakeCountDownTimer = object : CountDownTimer(Long.MAX_VALUE, SHARK_COUNT_DOWN_PERIOD) {

            var count = 0

            // The counter counts consecutive ticks with the switch on. For example, ticks 1, 2 and
            // 3 on trigger a shake at tick 3 and reset the counter, so a shake repeats about every
            // three seconds. Any tick with the switch off resets the counter.
            override fun onTick(millisUntilFinished: Long) {
                if (mSharkSwitch) {
                    count++
                } else {
                    count = 0
                }
                if (count == 3) {
                    startShakeAgreement()
                    count = 0
                }
            }

            override fun onFinish() {
            }
        }
        mShakeCountDownTimer!!.start()
    }

    private fun initObserver() {
        // Bound to the view, as onViewCreated adds them: a recreated view does not add a second set.
        mInputPhoneNumberViewModel.liveGetVerifyCodeResult.observe(viewLifecycleOwner, Observer {
            // Zero means success. Null or any code other than GET_VERIFY_NEED_PIC shows a toast,
            // while the need-picture code opens the captcha dialog.
            if (it == null || it != 0) {
                if (it == null || it != ErrorCode.GET_VERIFY_NEED_PIC) {
                    ToastUtil.showToast(mContext, R.string.login_get_verify_code_error)
                } else {
                    popPictureVerifyCodeDialog()
                }
                return@Observer
            }
            goToNextStep()
        })
        // This is the result of the captcha-backed request. Failure passes the code to the helper
        // with the dialog, and success closes the dialog through the helper and then advances.
        mPhoneLoginViewModel?.liveMessageVerifyCodeResult?.observe(viewLifecycleOwner, Observer {
            if (it == null || it != 0) {
                PictureVerifyCodeDialogHelper.verifyFail(mPictureVerifyCodeDialogFragment, it)
            } else {
                PictureVerifyCodeDialogHelper.verifySuccess(mPictureVerifyCodeDialogFragment)
                goToNextStep()
            }
        })
    }

    private fun popPictureVerifyCodeDialog() {
        // The number is captured when the dialog is built, so confirm sends this value even if the
        // text changes later. A blank field opens no dialog.
        var phone = mPhoneNumberEditText!!.text.toString()
        if (StringUtil.isBlank(phone)) {
            return
        }
        mPictureVerifyCodeDialogFragment = PictureVerifyCodeDialogFragment.createBuilder(activity!!, activity!!.supportFragmentManager)
            .setCancelable(false)
            .setConfirmListener(object : PictureVerifyCodeDialogFragment.IPictureVerifyConfirmListener {
                override fun onConfirmClick(captchaKey: String?, captchaCode: String?) {
                    // Both captcha values are asserted non-null, so a null from the dialog throws
                    // here.
                    mPhoneLoginViewModel?.getVerifyCode(phone, captchaKey!!, captchaCode!!)
                }
            })
            .build()
    }

    private fun goToNextStep() {
        // Sets the shared countdown flag to true before switching the activity to fragment index
        // 1.
        mPhoneLoginViewModel!!.setCountDownShouldReSend(true)
        (activity as PhoneLoginActivity).switchFragment(1)
    }

    private fun startShakeAgreement() {
        val shake = AnimationUtils.loadAnimation(context, R.anim.login_agreement_shake) // load the animation
        mAgreementLayout!!.startAnimation(shake) // start the animation
    }

    private fun updateShakeSwitch() {
        // Called from setUserVisibleHint, which can run before onCreateView has found these views.
        if (mPhoneNumberEditText == null || mCheckBox == null) {
            return
        }
        val phone = mPhoneNumberEditText!!.text.toString()
        val isChecked = mCheckBox!!.isChecked
        // Only the length is checked, not the number pattern. A 10-character entry gives false,
        // and 11 characters with the box unticked gives true.
        mSharkSwitch = phone.length == 11 && !isChecked

    }

    /**
     * 验证手机号码
     * 手机号 + 86 中国区手机验证
     *
     * @param phoneNum 手机号
     */
    private fun isChinaPhoneNum(phoneNum: String): Boolean {
        if (StringUtil.isBlank(phoneNum)) {
            return false
        }
        // Matches a 1 followed by exactly ten digits, so 11 characters in total.
        return Pattern.compile("^1\\d{10}$").matcher(phoneNum).matches()
    }

    private fun isWeChatLogin(): Boolean {
        // A non-blank WeChat auth code in the shared view model marks the WeChat binding flow.
        // initView uses the same test to switch the title.
        val wxAuthCode = mPhoneLoginViewModel!!.getWxAuthCode()
        return !wxAuthCode.isNullOrBlank()
    }
}
