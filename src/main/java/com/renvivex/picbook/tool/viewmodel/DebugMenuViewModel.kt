/*
 * Runs a logout through LoginRepository and reports the outcome to observers, with
 * liveLogoutResult set to true on success or false on error.
 */
package com.renvivex.picbook.tool.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.renvivex.picbook.base.net.IGetDataCallback
import com.renvivex.picbook.login.repository.LoginRepository

class DebugMenuViewModel : ViewModel() {
    //登出结果
    val liveLogoutResult = MutableLiveData<Boolean>()

    private val mLoginRepository = LoginRepository()

    /**
     * 登出
     */
    fun logout() {
        mLoginRepository.logout(object : IGetDataCallback<Void> {
            override fun onSuccess(result: Void?) {
                // Setting value, rather than posting it, requires the callback to arrive on the
                // main thread.
                liveLogoutResult.value = true
            }

            override fun onError(errorCode: Int, message: String?) {
                liveLogoutResult.value = false
            }
        })
    }

    companion object {
        private const val TAG = "phone-login"
    }
}
