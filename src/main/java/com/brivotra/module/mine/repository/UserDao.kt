package com.brivotra.module.mine.repository

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import data.UserInfoEntity

/**
 * The user_info table holds the one current user (tourist or real account).
 */
@Dao
interface UserDao {
    /**
     * If more than one row exists, which row is returned is not defined.
     */
    @Query("SELECT * FROM user_info LIMIT 1")
    fun getUser(): UserInfoEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(user: UserInfoEntity)

    @Query("DELETE FROM user_info")
    fun deleteAll()

    /**
     * This updates every row, which relies on the table holding one user.
     */
    @Query("UPDATE user_info SET id = :uid")
    fun updateUid(uid: Int)
}
