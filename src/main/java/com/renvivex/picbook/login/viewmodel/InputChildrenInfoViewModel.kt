/*
 * Fetches a random nickname for a given sex and saves a child's nickname and sex through
 * LoginRepository. Each result goes to its own LiveData. Only the update toggles the shared
 * loading flag, and it ends with true or false.
 */
package com.renvivex.picbook.login.viewmodel

import androidx.lifecycle.MutableLiveData
import com.renvivex.picbook.base.BaseViewModel
import com.renvivex.picbook.base.net.IGetDataCallback
import com.renvivex.picbook.login.repository.LoginRepository

class InputChildrenInfoViewModel : BaseViewModel() {

    companion object {
        const val SEX_BOY = 1
        const val SEX_GIRL = 2
    }

    val liveUpdateUserInfoResult = MutableLiveData<Boolean>()
    /**
     * This holds null after a failed request, so observers cannot tell a failure from a success
     * that returned a null name.
     */
    val liveRandomName = MutableLiveData<String?>()
    private val mLoginRepository = LoginRepository()

    fun getRandomName(sex: Int) {
        mLoginRepository.getRandomName(sex, object : IGetDataCallback<String> {
            override fun onSuccess(nickname: String?) {
                liveRandomName.value = nickname
            }

            override fun onError(code: Int, message: String?) {
                // The error code and message are dropped here.
                liveRandomName.value = null
            }

        })
    }

    fun updateChildrenInfo(nickname: String?, sex: Int?) {
        liveLoading.value = true
        // Only the nickname and sex come from the caller. The other three arguments are always
        // null, null and true.
        mLoginRepository.updateUserInfo(nickname, sex, null, null, true,
                object : IGetDataCallback<Void> {
                    override fun onSuccess(result: Void?) {
                        liveLoading.value = false
                        liveUpdateUserInfoResult.value = true
                    }

                    override fun onError(code: Int, message: String?) {
                        liveLoading.value = false
                        liveUpdateUserInfoResult.value = false
                    }

                })
    }
}
