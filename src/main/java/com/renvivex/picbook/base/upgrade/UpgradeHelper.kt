/*
 * Checks for an app update through the given MengYou agent and falls back to Bugly. A listener is
 * registered on the agent before update() is called. Status 0 opens UpgradeDialogFragment with the
 * returned update, and any other status or an error runs the Bugly check. That check is a property
 * getter returning Unit, so simply reading buglyUpdate performs it.
 */
package com.renvivex.picbook.base.upgrade

import androidx.fragment.app.FragmentActivity
import com.evrebex.myou.update.MengYouUpdateAgent
import com.evrebex.myou.update.MengYouUpdateListener
import com.evrebex.myou.update.model.Update
import com.renvivex.mobile.util.ToastUtil
import com.renvivex.picbook.base.BaseModuleConfig
import com.renvivex.picbook.base.R
import com.tencent.bugly.beta.Beta
import com.tencent.bugly.beta.download.DownloadTask

/**
 * @des 检查更新工具
 */
class UpgradeHelper {
    companion object {
        private const val TAG = "upgrade"

        fun checkUpgrade(
            context: FragmentActivity,
            agent: MengYouUpdateAgent?
        ) {
            // A null agent means no check at all, not even through Bugly.
            if (agent == null) {
                return
            }
            agent.setUpdateListener(object : MengYouUpdateListener() {
                override fun onUpdateReturned(updateStatus: Int, update: Update?) {
                    super.onUpdateReturned(updateStatus, update)
                    // For example, status 1 goes to Bugly, while status 0 with an update opens the
                    // dialog.
                    if (updateStatus != 0) {
                        // 如果没有获取到更新，就使用腾讯Bugly检查更新
                        buglyUpdate
                    } else {
                        // 使用自己的dialogFragment
                        UpgradeDialogFragment.Builder(context)
                            .setMYouUpdate(update!!)
                            .show()
                    }
                }

                override fun onUpdateError(errorCode: Int) {
                    super.onUpdateError(errorCode)
                    // 如果检测更新出现异常，就使用腾讯bugly检查更新
                    buglyUpdate
                }
            })
            // The listener is set first so that the result of this call reaches it.
            agent.update()
        }

        private val buglyUpdate: Unit
            get() {
                // 检测正在下载任务
                try {
                    // If Bugly's strategy task has status 2, the code shows the downloading toast
                    // and returns without starting a new check.
                    if (Beta.getStrategyTask() != null) {
                        val task: DownloadTask = Beta.getStrategyTask()
                        if (task.status == 2) {
                            ToastUtil.showToast(
                                BaseModuleConfig.getInstance().context,
                                R.string.upgrade_downloading
                            )
                            return
                        }
                    }
                    // Starts Bugly's check only when no matching task was found.
                    Beta.checkUpgrade(true, true)
                } catch (e: Exception) {
                    // 出现异常就再来一次
                    Beta.checkUpgrade(true, true)
                }
            }
    }
}
