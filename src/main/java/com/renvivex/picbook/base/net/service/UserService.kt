/*
 * Wraps the user endpoints behind IUserApi through a Retrofit proxy of UserApi built from the
 * shared OkHttpNetManager client. Random-name lookups pass straight through, while profile updates
 * are first packed into a JSON request body.
 */
package com.renvivex.picbook.base.net.service

import com.google.gson.JsonObject
import com.renvivex.mobile.net.OkHttpNetManager
import com.renvivex.picbook.base.net.HttpResult
import com.renvivex.picbook.base.net.api.UserApi
import com.renvivex.picbook.base.net.service.api.IUserApi
import io.reactivex.Observable
import okhttp3.MediaType
import okhttp3.RequestBody

class UserService: IUserApi {

    private val userApi: UserApi

    init {
        userApi = OkHttpNetManager.instance.retrofit.create(UserApi::class.java)
    }

    override fun getRandomName(sex: Int): Observable<HttpResult<JsonObject>> = userApi.getRandomName(sex)

    override fun updateUserInfo(nickname: String?, sex: Int?, birthday: String?,
                                photoUrl: String?, randomPhotoUrl: Boolean?): Observable<HttpResult<Void>> {
        // Every field is optional, and addProperty stores a null argument as a JSON null entry
        // rather than leaving it out.
        val jsonObject = JsonObject()
        jsonObject.addProperty("nickname", nickname)
        jsonObject.addProperty("sex", sex)
        jsonObject.addProperty("birthday", birthday)
        jsonObject.addProperty("photoUrl", photoUrl)
        jsonObject.addProperty("randomPhotoUrl", randomPhotoUrl)
        val body = RequestBody.create(
            MediaType.parse("application/json"),
            jsonObject.toString()
        )
        return userApi.updateUserInfo(body)
    }
}
