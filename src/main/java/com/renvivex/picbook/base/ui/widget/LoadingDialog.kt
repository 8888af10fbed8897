/*
 * Shows a progress spinner with an optional tip line as a dialog fragment that the user cannot
 * dismiss. The nested builder keeps the tip, creates the fragment, hands the tip over through
 * setLoadingTip and adds the fragment under a fixed tag. The tip is only applied to the view
 * inside onCreateView. updateLoadingTip writes to the view directly, so it works only after that
 * view has been created.
 */
package com.renvivex.picbook.base.ui.widget

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.renvivex.picbook.base.R

class LoadingDialog : DialogFragment() {

  private lateinit var mActivity: Activity

  private var mLoadingTip: String? = null
  private lateinit var mProgressBar: ProgressBar
  private lateinit var mTipTextView: TextView

  override fun onAttach(activity: Activity?) {
    super.onAttach(activity)
    // A null activity throws here, because the layout is later inflated from this activity.
    this.mActivity = activity!!
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
      savedInstanceState: Bundle?): View? {
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    // Inflating with a null parent means the root's layout params from the XML are not applied.
    val dialogView = LayoutInflater.from(mActivity)
        .inflate(R.layout.base_dialog_loading, null)
    mProgressBar = dialogView.findViewById(R.id.base_loading_pb)
    mTipTextView = dialogView.findViewById(R.id.base_loading_tv)
    initView()
    return dialogView
  }

  private fun initView() {
    // A null, empty or whitespace-only tip such as "  " hides the text view and clears its text.
    if (mLoadingTip.isNullOrBlank()) {
      mTipTextView.visibility = View.GONE
      mTipTextView.text = ""
    } else {
      mTipTextView.visibility = View.VISIBLE
      mTipTextView.text = mLoadingTip
    }
  }

  fun setLoadingTip(tip: String?) {
    this.mLoadingTip = tip
  }

  /**
   * Writes to the lateinit text view, so calling this before onCreateView has run throws.
   */
  fun updateLoadingTip(tip: String?) {
    if (tip.isNullOrBlank()) {
      mTipTextView.visibility = View.GONE
      mTipTextView.text = ""
    } else {
      mTipTextView.visibility = View.VISIBLE
      mTipTextView.text = tip
    }
  }

  class LoadingDialogBuilder(context: FragmentActivity) {
    private var loadingTip: String? = null

    private val frameManager: FragmentManager

    init {
      this.frameManager = context.supportFragmentManager
    }

    fun setLoadingTip(tip: String?) {
      this.loadingTip = tip
    }

    fun show(): LoadingDialog {
      val ft = frameManager.beginTransaction()
      val loadingDialog = LoadingDialog()
      loadingDialog.setLoadingTip(loadingTip)
      // Back presses and outside touches do not close the dialog, so the caller must dismiss the
      // returned instance.
      loadingDialog.isCancelable = false
      ft.add(loadingDialog, TAG)
      // The commit is scheduled, not run at once, so the returned dialog has no view yet when show
      // returns.
      ft.commit()

      return loadingDialog
    }
  }

  companion object {
    private const val TAG: String = "loading"
  }
}
