package com.renvivex.picbook.base.db.dao

import com.renvivex.picbook.base.db.entity.UserEntity

interface IUserDao {

    fun deleteUser(userId: String)

    fun insert(user: UserEntity)

    fun insertAll(users: List<UserEntity>)

    fun loadUser(userId: String): UserEntity?

    fun loadUserSync(userId: String): UserEntity?
}
