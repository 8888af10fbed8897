/*
 * Shows a centered, cancelable upgrade dialog with an "upgrade now" button and a "not now" button.
 * Callers use Builder, which takes a MengYou update, Bugly upgrade info or both, creates the
 * fragment, sets its fields directly and adds it through a fragment transaction. When "upgrade
 * now" is pressed and the network is available, a MengYou update is preferred: the fragment binds
 * DownLoadService and asks it to download and install once connected. Otherwise Bugly info starts
 * Bugly's own download. The activity is captured in onAttach, so attach must run before
 * onCreateView inflates the layout.
 */
package com.renvivex.picbook.base.upgrade

import android.app.Activity
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.evrebex.myou.IDownloadInterface
import com.evrebex.myou.update.DownLoadService
import com.evrebex.myou.update.model.Update
import com.renvivex.mobile.util.DensityUtils
import com.renvivex.mobile.util.NetworkUtil
import com.renvivex.mobile.util.ToastUtil
import com.renvivex.picbook.base.R
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.UpgradeInfo

/**
 * @des 更新弹窗
 */
class UpgradeDialogFragment : DialogFragment() {
    /**
     * When non-null, this update takes priority over mBuglyUpdate in upgradeRightNow.
     */
    private var mMYouUpdate: Update? = null

    /**
     * Used only when mMYouUpdate is null, and then only to decide whether to start Bugly's
     * download.
     */
    private var mBuglyUpdate: UpgradeInfo? = null

    private lateinit var mUpgradeRightNowTextView: TextView
    private lateinit var mDoNotUpgradeTextView: TextView
    private lateinit var mActivity: Activity

    override fun onAttach(activity: Activity?) {
        super.onAttach(activity)
        // The !! throws if a null activity is passed in.
        this.mActivity = activity!!
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With attachToRoot true and a non-null container, inflate returns the container itself,
        // so the lookups below search within it.
        val view: View =
            LayoutInflater.from(mActivity).inflate(R.layout.upgrade_dialog_layout, container, true)
        mUpgradeRightNowTextView = view.findViewById(R.id.upgrade_right_now_tv)
        mDoNotUpgradeTextView = view.findViewById(R.id.upgrade_not_upgrade_tv)
        // The listeners are wired only after both text views have been found.
        initView()
        return view
    }

    /**
     * Builds a title-less dialog with a transparent background. It is full width and 310dp high,
     * with the dp value converted to pixels for this activity.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val activity = activity as FragmentActivity
        val dialog = Dialog(activity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.base_dialog_common)
        dialog.setCancelable(true)
        val dialogWindow = dialog.window
        dialogWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The !! fails if the dialog has no window.
        val lp = dialogWindow!!.attributes
        lp.gravity = Gravity.CENTER
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.height = DensityUtils.dp2px(activity, 310f)
        dialogWindow.attributes = lp
        return dialog
    }

    private fun initView() {
        // Dismissing while allowing state loss avoids an exception if the host's state has already
        // been saved.
        mDoNotUpgradeTextView.setOnClickListener { v: View? -> dismissAllowingStateLoss() }
        mUpgradeRightNowTextView.setOnClickListener { v: View? ->
            upgradeRightNow()
            // The dialog is dismissed right after the upgrade starts, but on the MengYou path the
            // service connection arrives later.
            dismissAllowingStateLoss()
        }
    }

    private fun upgradeRightNow() {
        // Without a network it shows a retry toast and returns before any binding or download. If
        // both update fields are null, nothing happens after this check.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showToast(
                activity,
                R.string.web_common_network_exception_and_retry
            )
            return
        }
        if (mMYouUpdate != null) {
            ToastUtil.showToast(activity, R.string.upgrade_downloading)
            val intent =
                Intent(activity, DownLoadService::class.java)
            // BIND_AUTO_CREATE starts the service if needed. The download begins only once
            // connected, and then the binding is released.
            // the dialog is dismissed before the service connects: keep the activity, not the fragment's
            val host = activity!!
            // The connection is an anonymous object, so unbindService(this) inside its callback
            // releases this exact binding.
            host.bindService(intent, object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    // The field is checked again because this callback runs asynchronously, some
                    // time after bindService.
                    if (mMYouUpdate == null) {
                        return
                    }
                    val downloadInterface = IDownloadInterface.Stub.asInterface(service)
                    try {
                        // Passes DOWNLOAD_INSTALL together with the update to the remote service.
                        downloadInterface.doDownload(DownLoadService.DOWNLOAD_INSTALL, mMYouUpdate)
                        // It unbinds and dismisses only if doDownload returns normally. On
                        // RemoteException the trace is printed and the binding stays.
                        host.unbindService(this)
                        dismissAllowingStateLoss()
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }

                override fun onServiceDisconnected(name: ComponentName) {}
            }, Context.BIND_AUTO_CREATE)
        } else if (mBuglyUpdate != null) {
            ToastUtil.showToast(activity, R.string.upgrade_downloading)
            // Bugly handles the download itself, so nothing is bound here.
            Beta.startDownload()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class Builder
        (context: FragmentActivity) {
        private val frameManager: FragmentManager
        private var myouUpdate: Update? = null
        private var buglyUpdate: UpgradeInfo? = null
        fun setMYouUpdate(update: Update): Builder {
            myouUpdate = update
            return this
        }

        fun setBuglyUpdate(update: UpgradeInfo): Builder {
            buglyUpdate = update
            return this
        }

        // The updates are assigned straight to the fragment's fields and not through arguments.
        // commit() only schedules the transaction, so the fragment is returned before it is
        // attached.
        fun show(): UpgradeDialogFragment {
            val fragmentTransaction = frameManager.beginTransaction()
            val upgradeDialogFragment = UpgradeDialogFragment()
            upgradeDialogFragment.mMYouUpdate = myouUpdate
            upgradeDialogFragment.mBuglyUpdate = buglyUpdate
            fragmentTransaction.add(upgradeDialogFragment, TAG)
            fragmentTransaction.commit()
            return upgradeDialogFragment
        }

        init {
            frameManager = context.supportFragmentManager
        }
    }

    companion object {
        /**
         * The tag under which the dialog fragment is added.
         */
        private const val TAG = "upgrade"
    }
}
