/*
 * Room database for UserInfoEntity at schema version 3, with access through userDao.
 */
package com.brivotra.module.mine.repository

import androidx.room.Database
import androidx.room.RoomDatabase
import data.UserInfoEntity

@Database(entities = [UserInfoEntity::class], version = 3)
abstract class UserDatabase : RoomDatabase(){
    abstract val userDao: UserDao
}
