/*
 * Loads the pre-login config through WelcomeRepository and publishes it in liveSystemConfig. Both
 * callbacks set the value, so observers are notified whether the request succeeds or fails.
 */
package com.renvivex.picbook.guide.viewmodel

import androidx.lifecycle.MutableLiveData
import com.renvivex.picbook.base.BaseViewModel
import com.renvivex.picbook.base.net.IGetDataCallback
import com.renvivex.picbook.base.net.entity.WelcomeConfigEntity
import com.renvivex.picbook.welcome.repository.WelcomeRepository

class GuideViewModel : BaseViewModel() {
    private val mWelcomeRepository = WelcomeRepository()

    val liveSystemConfig = MutableLiveData<WelcomeConfigEntity>()

    fun getSystemConfigBeforeLogin() {
        mWelcomeRepository.getSystemConfigBeforeLogin(object : IGetDataCallback<WelcomeConfigEntity> {
            override fun onSuccess(entity: WelcomeConfigEntity?) {
                // setValue has to be called on the main thread, so this relies on the repository
                // delivering its callbacks there. A null entity on success is passed on as it is.
                liveSystemConfig.value = entity
            }

            // On failure observers still get notified, with no config
            override fun onError(code: Int, message: String?) {
                liveSystemConfig.value = null
            }
        })
    }

    companion object {
        private const val TAG = "guide"
    }
}
