package com.brivotra.module.mine.repository

import androidx.room.Room
import com.lib.common.Kue

/**
 * Holds the app's one Room database of the stored user.
 */
class UserRepository private constructor() {

    val database: UserDatabase by lazy {
        // Built on first access, so Kue.context must be set by then.
        Room.databaseBuilder(Kue.context, UserDatabase::class.java, "user_info.db").build()
    }

    companion object {
        val instance: UserRepository by lazy { UserRepository() }
    }
}
