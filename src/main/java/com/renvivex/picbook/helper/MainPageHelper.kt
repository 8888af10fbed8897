/*
 * When a main page URL is configured, this sends the user's uid to FridayEventHelper, opens
 * MainPageWebActivity with the URL, sets the crash report user id to the username, and finishes
 * the calling activity.
 */
package com.renvivex.picbook.helper

import android.app.Activity
import com.renvivex.picbook.MainPageWebActivity
import com.renvivex.picbook.base.UserSession
import com.renvivex.picbook.base.config.ConfigServerInfo
import com.renvivex.picbook.base.friday.FridayEventHelper
import com.tencent.bugly.crashreport.CrashReport

class MainPageHelper {

    companion object {
        fun goToMainPage(activity: Activity) {
            val mainPageUrl = ConfigServerInfo.getInstance().h5Url
            // A null or blank URL does nothing, so the calling activity stays open.
            if (!mainPageUrl.isNullOrBlank()) {
                val userInfo = UserSession.getInstance().userInfo
                if (userInfo != null) {
                    // A blank uid becomes an empty string, so the !! below cannot throw.
                    val uid = if (userInfo.uid.isNullOrBlank()) "" else userInfo.uid
                    FridayEventHelper.setTid(uid!!)
                }
                MainPageWebActivity.start(activity, mainPageUrl)
                setBuglyCrashReportUserId()
                activity.finish()
            }
        }

        private fun setBuglyCrashReportUserId() {
            val userInfo = UserSession.getInstance().userInfo
            if ((!userInfo?.username.isNullOrBlank())) {
                CrashReport.setUserId(userInfo?.username)
            }
        }
    }
}
