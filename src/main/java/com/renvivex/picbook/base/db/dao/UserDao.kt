package com.renvivex.picbook.base.db.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.renvivex.picbook.base.db.entity.UserEntity

/**
 * insert and insertAll replace any existing row whose primary key matches. loadUser and
 * loadUserSync run the same query.
 */
@Dao
interface UserDao : IUserDao {

    /**
     * 删除用户
     * @param userId 用户ID
     */
    @Query("DELETE FROM user where uid = :userId")
    override fun deleteUser(userId: String)

    /**
     * 插入用户
     * @param user 用户实体
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    override fun insert(user: UserEntity)

    /**
     * 插入用户
     * @param users 用户实体列表
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    override fun insertAll(users: List<UserEntity>)

    /**
     * 根据用户id获取用户信息
     * @param userId 用户ID
     */
    @Query("SELECT * FROM user where uid = :userId")
    override fun loadUser(userId: String): UserEntity?

    /**
     * 根据用户id获取用户信息同步
     * @param userId 用户ID
     */
    @Query("SELECT * FROM user where uid = :userId")
    override fun loadUserSync(userId: String): UserEntity?
}
