/*
 * Connects a shared view model's toast, network-toast, loading-text and loading-state live data to
 * UI reactions in this fragment. The observers use the fragment as their lifecycle owner, so they
 * run only while it is active. When the loading state turns true, the fragment builds a new dialog
 * with the current loading text, after dismissing any dialog that is visible. When it turns false,
 * the fragment dismisses the dialog it holds.
 */
package com.renvivex.picbook.base

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.renvivex.mobile.util.ToastUtil
import com.renvivex.picbook.base.ui.widget.LoadingDialog

open class BaseFragment : Fragment() {

    private lateinit var mBaseViewModel: BaseViewModel
    private var loadingDialog: LoadingDialog? = null

    fun setCommonViewModel(viewModel: BaseViewModel) {
        mBaseViewModel = viewModel
        mBaseViewModel.toast.observe(this, Observer {
            ToastUtil.showToast(context, it)
        })
        mBaseViewModel.networkToast.observe(this, Observer {
            ToastUtil.showNetworkToast(context, it)
        })
        // Only updates a dialog that already exists; a new dialog reads its tip from
        // loadingText.value instead.
        mBaseViewModel.loadingText.observe(this, Observer {
            loadingDialog?.updateLoadingTip(it)
        })
        mBaseViewModel.loadingState.observe(this, Observer {
            if (it) {
                showLoadingDialog(mBaseViewModel.loadingText.value)
            } else {
                dismissLoadingDialog()
            }
        })
    }

    private fun showLoadingDialog(tip: String?) {
        if (loadingDialog != null && loadingDialog!!.isVisible) {
            loadingDialog!!.dismissAllowingStateLoss()
        }
        //持有了activity的引用，可能会crash
        val loadingDialogBuilder = LoadingDialog.LoadingDialogBuilder(activity as FragmentActivity)
        loadingDialogBuilder.setLoadingTip(tip)
        loadingDialog = loadingDialogBuilder.show()
    }

    private fun dismissLoadingDialog() {
        // The reference is kept after dismissal, so later loadingText updates still go to this
        // dismissed dialog until a new one replaces it.
        loadingDialog?.dismissAllowingStateLoss()
    }

}
