/*
 * Holds the signed-in user and a three-state session flag in a lazily created process-wide
 * instance. The user is cached in memory. When the cache is empty, the user is reloaded from the
 * user DAO using the id stored in UserConfig. Setting the user writes that id back and binds the
 * push alias and version tag. Page callbacks move the state between undefined, alive and died.
 * stop() unbinds push, wipes the stored user, config and picture-book files, then marks the
 * session died.
 */
package com.renvivex.picbook.base

import com.renvivex.library.push.PushManager
import com.renvivex.mobile.util.FileUtil
import com.renvivex.picbook.base.config.ConfigBusinessInfo
import com.renvivex.picbook.base.config.UserConfig
import com.renvivex.picbook.base.friday.FridayEventHelper
import com.renvivex.picbook.base.db.DaoFactory
import com.renvivex.picbook.base.db.dao.IUserDao
import com.renvivex.picbook.base.db.entity.UserEntity
import com.renvivex.picbook.base.util.PicBookStorage
import java.io.File

class UserSession {

    companion object {

        const val ACCOUNT_TYPE_STUDENT = "student-account"
        const val ACCOUNT_TYPE_COMMON = "common-account"

        private const val SESSION_STATE_UNDEFINE = 0
        private const val SESSION_STATE_ALIVE = 1
        private const val SESSION_STATE_DIED = 2

        private var sInstance: UserSession? = null
        fun getInstance(): UserSession {
            if (sInstance == null) {
                sInstance = UserSession()
            }
            return sInstance!!
        }

        /**
         * Renames the Java getter, because the property's default getter name would clash with the
         * getInstance() function above.
         */
        @get:JvmName("instanceProp")
        val instance: UserSession get() = getInstance()
    }

    private var mUserInfo: UserEntity? = null
    var mRenvivexPadToken: String? = null
    /**
     * Delegates to mRenvivexPadToken, so both names read and write one field.
     */
    var renvivexPadToken: String? by this::mRenvivexPadToken
    var mIsInRenvivexPad: Boolean = false

    private var mSessionState: Int = SESSION_STATE_UNDEFINE
    private var mUserDao: IUserDao =
        DaoFactory.getInstance().getDaoService(IUserDao::class.java) as IUserDao

    var userInfo: UserEntity?
        set(user) {
        mUserInfo = user
        // A null user or uid throws here, after mUserInfo has already been replaced.
        UserConfig.getInstance().userId = user!!.uid!!
        setPushInfo(user.uid!!)
        }
        get() {
        // The database is read only when nothing is cached and a non-blank id is stored, so the
        // result can still be null.
        if (mUserInfo == null) {
            val userId = UserConfig.getInstance().userId
            if (!userId.isNullOrBlank()) {
                mUserInfo = mUserDao.loadUser(userId)
            }
        }
        return mUserInfo
        }

    fun setPushInfo(alias: String) {
        PushManager.bindAlias(alias)
        val appVersionName = BaseModuleConfig.versionName
        PushManager.setTags(mutableSetOf<String>().apply {
            add(appVersionName)
        })
    }

    val tokenId: String
        get() {
        if (mUserInfo == null) {
            mUserInfo = userInfo
        }
        return if (mUserInfo?.tokenId.isNullOrBlank()) "" else mUserInfo!!.tokenId!!
        }

    fun getSessionState(): Int {
        return mSessionState
    }

    fun sessionAlive() {
        mSessionState = SESSION_STATE_ALIVE
    }

    fun onMainPageOpened() = sessionAlive()

    fun onMainPageClosed() {
        mSessionState = SESSION_STATE_UNDEFINE
    }

    fun sessionDied() {
        mSessionState = SESSION_STATE_DIED
    }

    fun isSessionNeverActivate(): Boolean {
        return mSessionState == SESSION_STATE_UNDEFINE
    }

    fun isSessionDied(): Boolean {
        return mSessionState == SESSION_STATE_DIED
    }

    fun isSessionAlive(): Boolean {
        return mSessionState == SESSION_STATE_ALIVE
    }

    fun isCommonAccount(): Boolean {
        if (mUserInfo == null) {
            mUserInfo = userInfo
        }
        // With no user the account counts as common, and only the exact student type string makes
        // it non-common.
        return if (mUserInfo == null) {
            true
        } else {
            mUserInfo!!.accountType != ACCOUNT_TYPE_STUDENT
        }
    }

    fun refreshPushInfo() {
        if (!userInfo?.uid.isNullOrBlank()) {
            setPushInfo(userInfo?.uid!!)
        }
    }

    fun clear() {
        // The id is read before UserConfig is cleared below, because clearing first would lose the
        // key needed for the database delete.
        val userId = UserConfig.getInstance().userId
        if (!userId.isNullOrBlank()) {
            mUserDao.deleteUser(userId)
        }
        mUserInfo = null
        UserConfig.getInstance().clear()
        ConfigBusinessInfo.getInstance().clear()
        FileUtil.clearFiles(File(PicBookStorage.getInstance().picBookPath))
        FridayEventHelper.clearTid()
    }

    fun stop() {
        PushManager.stop()
        clear()
        // This is set after clear(), so isSessionDied() stays true until onMainPageOpened(),
        // onMainPageClosed() or sessionAlive() changes it.
        mSessionState = SESSION_STATE_DIED
    }
}
