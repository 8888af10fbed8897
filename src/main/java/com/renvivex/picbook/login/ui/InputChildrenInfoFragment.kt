/*
 * Collects a child's name and gender during phone login and submits them through
 * InputChildrenInfoViewModel. onCreateView inflates the layout and binds the views. onViewCreated
 * then wires the click and text listeners and creates the view model. Clicks can only reach
 * viewModel after initObserver has assigned it. Gender lives only in the selected state of two
 * views and is read back as 1 for boy or 2 for girl. A random name result fills the text field,
 * and a true update result opens the main page and logs analytics events.
 */
package com.renvivex.picbook.login.ui

import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvivex.mobile.util.StringUtil
import com.renvivex.mobile.util.ToastUtil
import com.renvivex.picbook.R
import com.renvivex.picbook.base.BaseFragment
import com.renvivex.picbook.base.friday.FridayEventHelper
import com.renvivex.picbook.base.ui.widget.CommonButton
import com.renvivex.picbook.helper.MainPageHelper
import com.renvivex.picbook.login.ui.listener.SimpleTextWatcher
import com.renvivex.picbook.login.viewmodel.InputChildrenInfoViewModel

class InputChildrenInfoFragment: BaseFragment() {
    companion object {
        private const val TAG = "InputPhoneFragment"
    }

    private lateinit var viewModel: InputChildrenInfoViewModel
    private lateinit var rootView: View
    private lateinit var boySexyView: View
    private lateinit var girlSexyView: View
    private var nameEditText: EditText? = null
    private lateinit var nameRandomImageView: ImageView
    private lateinit var completeButton: CommonButton

    private var loginActivity: PhoneLoginActivity? = null

    @Override
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The hosting activity must be a PhoneLoginActivity, or this cast throws.
        loginActivity = activity as PhoneLoginActivity
    }

    @Override
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(
                R.layout.login_input_children_info_fragment,
                container,
                false
        )

        boySexyView = rootView.findViewById(R.id.login_children_sexy_boy_view)
        girlSexyView = rootView.findViewById(R.id.login_children_sexy_girl_view)
        nameEditText = rootView.findViewById(R.id.login_input_children_name_edit_text)
        nameRandomImageView = rootView.findViewById(R.id.login_random_name_iv)
        completeButton = rootView.findViewById(R.id.login_children_info_complete_btn)

        return rootView
    }

    @Override
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initObserver()
    }

    @Override
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        // This can be called before onCreate, for example by a pager, while loginActivity is still
        // null; then nothing happens. Hiding the page clears the name, and the text watcher then
        // disables the complete button again.
        loginActivity?.let {
            if (isVisibleToUser) {
                nameEditText?.let {
                    loginActivity!!.showKeyboard(it)
                }
            } else {
                nameEditText?.setText("")
                loginActivity!!.hideKeyboard()
            }
        } ?: return

    }

    private fun initView() {
        // Boy is preselected, so sex is always 1 or 2. Complete stays disabled until a non-blank
        // name is entered.
        boySexyView.isSelected = true
        completeButton.isEnabled = false

        // 性别栏点击埋点
        boySexyView.setOnClickListener {
            boySexyView.isSelected = true
            girlSexyView.isSelected = false
            reportSexyFriday(1)
        }
        girlSexyView.setOnClickListener {
            girlSexyView.isSelected = true
            boySexyView.isSelected = false
            reportSexyFriday(2)
        }

        nameRandomImageView.setOnClickListener {
            // The random name is requested for whichever gender is currently selected.
            val sex = if (boySexyView.isSelected) 1 else 2
            viewModel.getRandomName(sex)
            // 埋点
            FridayEventHelper.onEvent("mobile_login_click_dice")
        }
        nameEditText!!.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // Text is trimmed before the blank check, so a name of only spaces, such as "  ",
                // keeps the button disabled.
                completeButton.isEnabled = !StringUtil.isBlank(s.toString().trim())
            }
        })
        completeButton.setOnClickListener {
            // The name is sent as typed, without trimming.
            val name = nameEditText!!.text.toString()
            val sex = if (boySexyView.isSelected) 1 else 2
            viewModel.updateChildrenInfo(name, sex)
            // 点击完成时埋点
            FridayEventHelper.onEvent("mobile_login_finish_enter_nickname")
        }
    }

    private fun initObserver() {
        viewModel = ViewModelProviders.of(this).get(InputChildrenInfoViewModel::class.java)
        viewModel.run {
            // A null or blank random name leaves the field unchanged and shows an error toast. A
            // valid one replaces the text, and the watcher then enables the complete button.
            liveRandomName.observe(viewLifecycleOwner, Observer<String?> {
                if (!StringUtil.isBlank(it)) {
                    nameEditText!!.setText(it!!)
                } else {
                    ToastUtil.showToast(activity, R.string.login_children_get_name_error)
                }
            })
            // False covers any failed update and only shows a retry toast, leaving the user on
            // this page.
            liveUpdateUserInfoResult.observe(viewLifecycleOwner, Observer<Boolean> {
                if (it) {
                    MainPageHelper.goToMainPage(activity!!)
                    // 埋点
                    FridayEventHelper.onEventWithProp(
                        "mobile_login_register_success",
                        arrayOf("register_type", "手机验证码注册")
                    )

                    // 埋点-登录成功
                    FridayEventHelper.onEvent("mobile_login_login_success")

                } else {
                    ToastUtil.showToast(activity, R.string.web_common_network_exception_and_retry)
                }
            })
        }
        setCommonViewModel(viewModel)

    }

    private fun reportSexyFriday(sex: Int) {
        // 1 maps to the boy label, and any other value maps to the girl label.
        val label = if (sex == 1) {
            arrayOf("children_gender", "男")
        } else {
            arrayOf("children_gender", "女")
        }
        FridayEventHelper.onEventWithProp("mobile_login_choose_gender", label)
    }

    @Override
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
