/*
 * Handles events from the remote login service behind UserServiceHandler. It reconnects when the
 * service restarts, logs the other service states, and turns the handler off on auth code 1. It
 * also keeps UserSession's pad token in line with the tokens the service sends. An empty token
 * clears both the pad token and the whole session. A token unlike both stored tokens clears the
 * session before it is saved.
 */
package com.renvivex.picbook.login.pad

import android.util.Log
import com.renvivex.picbook.PicBookApplication
import com.renvivex.picbook.base.UserSession
import com.renvivex.student.handler.UserServiceHandler

class RenvivexPadRemoteServiceListener(
        userServiceHandler: UserServiceHandler
) : UserServiceHandler.IRemoteServiceListener {
    private val mUserServiceHandler: UserServiceHandler

    init {
        mUserServiceHandler = userServiceHandler
    }

    override fun onRemoteServiceStarted() {
        Log.d(TAG, "启动登录服务已重新启动")
        // Reconnects under this app's own package name each time the service reports a restart.
        mUserServiceHandler.connect(PicBookApplication.getInstance().packageName)
    }

    override fun onRemoteServiceNotExist() {
        Log.e(TAG, "登录服务不存在")
    }

    override fun onStartRemoteServiceFail() {
        Log.e(TAG, "启动登录服务失败，请确认是否有关联启动权限")
    }

    override fun onRemoteServiceDisconnected() {
        Log.e(TAG, "登录服务已断开")
    }

    override fun onAuthResult(code: Int, message: String?) {
        if (code == 1) {
            // Only code 1 changes anything; any other code leaves enabled as it was.
            mUserServiceHandler.enabled = false
        }
    }

    override fun onTokenResult(token: String?, info: String?) {
        if (token.isNullOrEmpty()) {
            Log.e(TAG, "token is null or empty.")
            UserSession.getInstance().renvivexPadToken = null
            resetUserInfo()
        } else {
            Log.d(TAG, "renvivex pad token received")
            val oldToken = UserSession.getInstance().tokenId
            // A token differing from the stored ones means another user: drop the cached session
            if (token != UserSession.getInstance().renvivexPadToken && token != oldToken) {
                resetUserInfo()
            }
            // Set after any reset, so clearing the session cannot undo this assignment.
            UserSession.getInstance().renvivexPadToken = token
        }
    }

    private fun resetUserInfo() {
        UserSession.getInstance().clear()
    }

    companion object {
        const val TAG = "RenvivexPadRemoteService"
    }
}
