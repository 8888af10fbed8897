/*
 * Fetches a picture captcha through VerifyCodeHelper and publishes it for the screen to show. The
 * result LiveData gets the CaptchaEntity on success or null on failure.
 */
package com.renvivex.picbook.login.viewmodel

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.renvivex.picbook.base.BaseModuleConfig
import com.renvivex.picbook.base.BaseViewModel
import com.renvivex.picbook.base.net.IGetDataCallback
import com.renvivex.picbook.base.net.entity.CaptchaEntity
import com.renvivex.picbook.login.repository.LoginRepository

class PictureVerifyCodeViewModel : BaseViewModel() {
    private var mContext: Context

    var livePictureVerifyCodeResult = MutableLiveData<CaptchaEntity>()

    private val mLoginRepository = LoginRepository()

    private val mVerifyCodeHelper = VerifyCodeHelper(mLoginRepository)

    init {
        // Taken from the BaseModuleConfig singleton when the model is built.
        mContext = BaseModuleConfig.getInstance().applicationContext
    }

    fun getPictureVerifyCode() {
        mVerifyCodeHelper.getPictureVerifyCode(object : IGetDataCallback<CaptchaEntity?> {
            override fun onSuccess(result: CaptchaEntity?) {
                livePictureVerifyCodeResult.value = result;
            }

            override fun onError(code: Int, message: String?) {
                // Error code and message are dropped, so observers see only null and must handle
                // it.
                livePictureVerifyCodeResult.value = null
            }
        })
    }

    companion object {
        private const val TAG = "pic-model"
    }
}
