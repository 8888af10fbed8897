/*
 * Logs a user in with account, password and an optional key and captcha through LoginRepository,
 * and reports the outcome through LiveData. The shared loading flag is on while the request runs,
 * and either callback turns it off.
 */
package com.renvivex.picbook.login.viewmodel

import androidx.lifecycle.MutableLiveData
import com.renvivex.picbook.base.BaseViewModel
import com.renvivex.picbook.base.db.entity.UserEntity
import com.renvivex.picbook.base.net.IGetDataCallback
import com.renvivex.picbook.login.repository.LoginRepository

class EasiClassLoginViewModel : BaseViewModel() {

    companion object {
        private const val TAG = "easi-class-login"
    }

    val liveLoginResult = MutableLiveData<Int>()
    val liveUserInfo = MutableLiveData<UserEntity?>()
    private val mLoginRepository = LoginRepository()

    /**
     * The key and captcha are nullable and go to the repository unchanged.
     */
    fun loginWithEasiClass(account: String, password: String, key: String?, captcha: String?) {
        liveLoading.value = true
        mLoginRepository.loginWithEasiClass(account, password, key, captcha,
                object : IGetDataCallback<UserEntity> {
                    override fun onSuccess(entity: UserEntity?) {
                        liveLoading.value = false
                        // The user is set before the result code, so an observer of
                        // liveLoginResult can read liveUserInfo's new value when it fires.
                        liveUserInfo.value = entity
                        liveLoginResult.value = 0
                    }

                    override fun onError(code: Int, message: String?) {
                        liveLoading.value = false
                        liveUserInfo.value = null
                        // On failure the result is the repository's code. On success it is 0.
                        liveLoginResult.value = code
                    }

                })
    }
}
