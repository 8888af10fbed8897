package com.renvivex.picbook.base

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import com.renvivex.mobile.ui.IDisplayContainer
import com.renvivex.mobile.ui.INavigationBar
import com.renvivex.mobile.ui.NavigationBar

/**
 * A screen whose content layout sits under the app's own navigation bar. The bar's left item and
 * the back key run the back action (finish unless one is set).
 */
abstract class BaseNavigationBarActivity : BaseActivity(), IDisplayContainer {

    private lateinit var mNavigationBar: NavigationBar
    private lateinit var mContentLayout: FrameLayout
    private var mBackAction: (() -> Unit)? = null
    private var mBelowNavBar = true

    val navigationBar: INavigationBar
        get() = mNavigationBar

    val displayContainer: IDisplayContainer
        get() = this

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_navigation_bar_activity)
        mNavigationBar = findViewById(R.id.base_navigation_bar)
        mContentLayout = findViewById(R.id.base_navigation_content)
        mNavigationBar.setBackListener(View.OnClickListener { onBackPressed() })
    }

    fun setContentLayout(layoutId: Int) {
        mContentLayout.removeAllViews()
        LayoutInflater.from(this).inflate(layoutId, mContentLayout, true)
    }

    fun setNavigationBarVisibility(visibility: Int) {
        mNavigationBar.visibility = visibility
        updateContentPosition()
    }

    fun setToolbarVisibility(visibility: Int) {
        setNavigationBarVisibility(visibility)
    }

    fun setTitleBarVisibility(visibility: Int) {
        setNavigationBarVisibility(visibility)
    }

    /**
     * GONE hides the system status bar (full screen), VISIBLE shows it again.
     */
    fun setStatusBarVisibility(visibility: Int) {
        if (visibility == View.VISIBLE) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    fun setStatusBarColor(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.statusBarColor = color
        }
    }

    /**
     * A white status bar with dark icons, matching the bar.
     */
    fun setupStatusBar() {
        setStatusBarColor(Color.WHITE)
        mNavigationBar.setStatusBarElementColor(Color.BLACK)
    }

    /**
     * The window shrinks above the soft keyboard, so input fields stay visible.
     */
    fun setupWindow() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    fun setBackAction(action: () -> Unit) {
        mBackAction = action
    }

    fun setOnBackListener(action: () -> Unit) {
        setBackAction(action)
    }

    fun bindViewModel(viewModel: BaseViewModel) {
        setCommonViewModel(viewModel)
    }

    /**
     * Drops the back action and any loading dialog; for onDestroy.
     */
    fun release() {
        mBackAction = null
        hideLoadingDialog()
    }

    override fun onBackPressed() {
        val action = mBackAction
        if (action != null) {
            action()
        } else {
            super.onBackPressed()
        }
    }

    /** The page also runs under the status bar. */
    override fun showFullScreen() {
        setContentPosition(false, true)
    }

    override fun showBelowNavBar() {
        setContentPosition(true, false)
    }

    override fun showBelowStatusBar() {
        setContentPosition(false, false)
    }

    /** The page's own bar shows only with the content below it ("navBottom"). */
    private fun setContentPosition(belowNavBar: Boolean, underStatusBar: Boolean) {
        mBelowNavBar = belowNavBar
        mNavigationBar.visibility = if (belowNavBar) View.VISIBLE else View.GONE
        val layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        val flags = window.decorView.systemUiVisibility
        window.decorView.systemUiVisibility = if (underStatusBar) flags or layoutFlags else flags and layoutFlags.inv()
        updateContentPosition()
    }

    /**
     * The content starts below the bar while the bar shows and the page asked for that; otherwise
     * at the top.
     */
    private fun updateContentPosition() {
        val params = mContentLayout.layoutParams as FrameLayout.LayoutParams
        params.topMargin = if (mBelowNavBar && mNavigationBar.visibility == View.VISIBLE)
            resources.getDimensionPixelSize(R.dimen.base_navigation_bar_height) else 0
        mContentLayout.layoutParams = params
    }
}
