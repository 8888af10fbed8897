/*
 * Two user calls that return the HttpResult envelope: a random name for a given sex value, and an
 * update whose every field may be null.
 */
package com.renvivex.picbook.base.net.service.api

import com.google.gson.JsonObject
import com.renvivex.picbook.base.net.HttpResult
import io.reactivex.Observable

interface IUserApi {

    fun getRandomName(sex: Int): Observable<HttpResult<JsonObject>>

    fun updateUserInfo(nickname: String?, sex: Int?, birthday: String?,
                       photoUrl: String?, randomPhotoUrl: Boolean?): Observable<HttpResult<Void>>
}
