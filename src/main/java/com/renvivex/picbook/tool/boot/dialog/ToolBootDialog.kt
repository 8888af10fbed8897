package com.renvivex.picbook.tool.boot.dialog

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.renvivex.picbook.R
import com.renvivex.picbook.base.event.SessionDiedEvent
import com.renvivex.picbook.tool.viewmodel.DebugMenuViewModel
import org.greenrobot.eventbus.EventBus

/**
 * The debug menu of inner builds (opened by the multi-finger swipe): logs the user out through
 * [DebugMenuViewModel]; a successful logout ends the session and leads back to the welcome screen.
 */
class ToolBootDialog(private val activity: FragmentActivity) {
    private val mViewModel = ViewModelProviders.of(activity).get(DebugMenuViewModel::class.java)

    fun show() {
        mViewModel.liveLogoutResult.observe(activity, Observer { ok ->
            if (ok == true) EventBus.getDefault().post(SessionDiedEvent())
        })
        AlertDialog.Builder(activity)
                .setTitle(R.string.tool_boot_title)
                .setItems(arrayOf(activity.getString(R.string.tool_boot_logout))) { _, _ -> mViewModel.logout() }
                .setNegativeButton(R.string.cancel, null)
                .show()
    }
}
