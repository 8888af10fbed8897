/*
 * Receives push broadcasts, tells them apart by intent action, and acts on two of them. When the
 * push connection comes up, it asks UserSession to refresh its push info. When the user opens a
 * notification, it forwards the notification's extra string to RouterActivity, tagged with a
 * "from_push" marker, so that activity can parse it and navigate. The other matched actions read
 * some extras at most and start nothing.
 */
package com.renvivex.picbook.push

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.renvivex.picbook.base.UserSession
import com.renvivex.picbook.router.RouterActivity

class PushReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "push"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // A null or blank action returns here, so no branch of the when runs.
        if (action.isNullOrBlank()) return
        when (action) {

            "com.renvivex.library.push.intent.MESSAGE_RECEIVED" -> {
                val message: String? = intent.getStringExtra("extra_message") // 透传消息内容
                val messageId: Long = intent.getLongExtra("extra_message_id", -1) // 消息ID
            }

            "com.renvivex.library.push.intent.NOTIFICATION_RECEIVED" -> {
                val extra: String? = intent.getStringExtra("extra_extra") // 通知摘要内容
                val title: String? = intent.getStringExtra("extra_title") // 通知标题
                val body: String? = intent.getStringExtra("extra_message") // 通知正文
                val notificationId: Long = intent.getLongExtra("extra_message_id", -1) // 通知id
                val sequence: Int = intent.getIntExtra("extra_notification_id", -1) // 消息群组 ID,用于展示通知
            }

            "com.renvivex.library.push.intent.CONNECTION_CHANGED" -> {
                // Defaults to false when the extra is absent, so a missing flag skips the refresh.
                val isConnected = intent.getBooleanExtra("extra_is_connected", false) // 连接状态发生变化
                // 如果是连接操作，则更新pushid等信息
                if (isConnected) {
                    UserSession.instance.refreshPushInfo()
                }
            }

            "com.renvivex.library.push.intent.NOTIFICATION_OPENED" -> {
                // 通知消息被点击
                val extras: String? = intent.getStringExtra("extra_extra") // 摘要位置携带的信息
                val toRouter = Intent(context, RouterActivity::class.java)
                // RouterActivity.dispatch compares against this exact "from_push" value to choose
                // push handling over URI handling.
                toRouter.putExtra("from", "from_push")
                // Stored under the same EXTRAS key that RouterActivity reads back; a missing extra
                // is passed on as null.
                toRouter.putExtra(PushConstant.EXTRAS, extras)
                // A receiver's context is not an Activity, so starting an activity from it needs
                // FLAG_ACTIVITY_NEW_TASK.
                toRouter.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(toRouter)
            }

            "com.renvivex.library.push.intent.JNI_LOG_RECEIVED" -> {
                // 本地日志
            }
        }
    }

}
