/*
 * Hosts a three-step flow in a pager: phone input, verify-code input, then children info, each a
 * fragment held by an array adapter in that order. An auth code passed through the start intent
 * goes to an activity-scoped view model when it is not blank. Pages change through switchFragment
 * or the back action, which steps back one page or finishes the activity on the first.
 */
package com.renvivex.picbook.login.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.renvivex.picbook.R
import com.renvivex.picbook.base.BaseFragment
import com.renvivex.picbook.base.BaseNavigationBarActivity
import com.renvivex.picbook.base.ui.widget.FragmentArrayAdapter
import com.renvivex.picbook.base.ui.widget.CommonViewPager
import com.renvivex.picbook.login.viewmodel.PhoneLoginViewModel

class PhoneLoginActivity : BaseNavigationBarActivity() {

	companion object {

		/**
		 * Page indexes match the fragment order given to the adapter in initView.
		 */
		const val INDEX_INPUT_PHONE = 0

		const val INDEX_INPUT_VERIFY_CODE = 1

		const val INDEX_INPUT_CHILDREN_INFO = 2

		/**
		 * Stores the code under the same extra key that initData reads back.
		 */
		fun start(context: Context, authCode: String) {
			val intent = Intent(context, PhoneLoginActivity::class.java)
			intent.putExtra("wx_auth_code", authCode)
			context.startActivity(intent)
		}

	}

	private lateinit var viewPager: CommonViewPager

	private lateinit var viewPagerAdapter: FragmentArrayAdapter

	private lateinit var inputPhoneFragment: InputPhoneFragment

	private lateinit var inputVerifyCodeFragment: InputVerifyCodeFragment

	private lateinit var inputChildrenInfoFragment: InputChildrenInfoFragment

	private lateinit var viewModel: PhoneLoginViewModel

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setupStatusBar()
		setToolbarVisibility(View.GONE)
		setContentLayout(R.layout.login_phone_activity)
		// initData creates the view model before initView builds the pages.
		initData()
		initView()
	}

	private fun initData() {
		viewModel = ViewModelProviders.of(this).get(PhoneLoginViewModel::class.java)

		// A missing extra or a blank string leaves the view model untouched.
		intent.getStringExtra("wx_auth_code")?.let {
			if (it.isNotBlank()) {
				viewModel.setWxAuthCode(it)
			}
		}
	}

	private fun initView() {
		viewPager = findViewById(R.id.login_phone_view_pager)
		viewPager.setNoScroll(true)

		inputPhoneFragment = InputPhoneFragment()
		inputVerifyCodeFragment = InputVerifyCodeFragment()
		inputChildrenInfoFragment = InputChildrenInfoFragment()
		viewPagerAdapter = FragmentArrayAdapter(supportFragmentManager, arrayOf<BaseFragment>(inputPhoneFragment, inputVerifyCodeFragment, inputChildrenInfoFragment))

		viewPager.adapter = viewPagerAdapter
		// With three pages, a limit of 2 keeps every fragment in memory, so input on earlier pages
		// survives moving between them.
		viewPager.offscreenPageLimit = 2

		// Back steps to the previous page, or closes the activity on the first one
		setBackAction {
			// Example: on page 1, back shows page 0; on page 0 the index is -1, so the activity
			// finishes.
			val index = viewPager.currentItem - 1
			if (index < 0) {
				finish()
			} else {
				viewPager.currentItem = index
			}
		}
	}

	/**
	 * Takes one of the INDEX_ constants and returns early when the pager already shows that page.
	 */
	fun switchFragment(index: Int) {
		if (viewPager.currentItem == index) {
			return
		}
		viewPager.currentItem = index
	}
}
