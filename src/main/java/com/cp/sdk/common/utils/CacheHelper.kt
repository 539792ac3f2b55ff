package com.cp.sdk.common.utils

import android.content.Context
import android.content.SharedPreferences
import android.util.Base64
import com.android.sdk.mod.component.KLBaseApplication
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

/**
 * Key-value table of the SDK, one SharedPreferences file per table. open() must come first; a table
 * opened with another version than the stored one starts empty.
 */
class CacheHelper(context: Context) {
    /**
     * The application context is kept, so no activity is held.
     */
    private val givenContext: Context = context.applicationContext ?: context
    /**
     * Any use before open() throws UninitializedPropertyAccessException.
     */
    private lateinit var table: String

    /**
     * The tables belong to the running application: a helper kept in a static field (the SDK's
     * objects) may outlive the application object it was made with. The platform keeps one instance
     * per file, so it is looked up on each use.
     */
    private val sp: SharedPreferences
        get() {
            // A helper made with the application object reads through the current
            // KLBaseApplication instance instead of the stored one.
            val appContext = if (givenContext is KLBaseApplication) KLBaseApplication.getInstance() else givenContext
            return appContext.getSharedPreferences(table, Context.MODE_PRIVATE)
        }

    fun open(table: String, version: Int) {
        this.table = table
        // A table never opened reads version 0, so open() with version 0 keeps it as is and writes
        // no version.
        if (sp.getInt(VERSION_KEY, 0) != version) {
            // Within one edit, the platform applies clear() before the puts, so the new version
            // survives.
            sp.edit().clear().putInt(VERSION_KEY, version).apply()
        }
    }

    fun putString(key: String, value: String?) = sp.edit().putString(key, value).apply()

    fun getString(key: String): String? = sp.getString(key, null)

    fun getString(key: String, def: String): String = sp.getString(key, def) ?: def

    fun putLong(key: String, value: Long) = sp.edit().putLong(key, value).apply()

    fun getLong(key: String, def: Long = 0L): Long = sp.getLong(key, def)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()

    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    fun putInt(key: String, value: Int) = sp.edit().putInt(key, value).apply()

    fun getInt(key: String, def: Int): Int = sp.getInt(key, def)

    /** Stores a Serializable value (Base64 of its Java serialization); null removes the key. */
    fun put(key: String, value: Any?) {
        if (value == null) {
            sp.edit().remove(key).apply()
            return
        }
        val bytes = ByteArrayOutputStream()
        // A value that is not Serializable throws ClassCastException. A non-serializable field
        // inside it throws NotSerializableException.
        ObjectOutputStream(bytes).use { it.writeObject(value as Serializable) }
        sp.edit().putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply()
    }

    fun get(key: String): Any? {
        val encoded = sp.getString(key, null) ?: return null
        // This throws when the key holds a string that was not written by put().
        return ObjectInputStream(ByteArrayInputStream(Base64.decode(encoded, Base64.NO_WRAP))).use { it.readObject() }
    }

    private companion object {
        /**
         * The key lives inside each table, so a caller's key with this name would clash with it.
         */
        const val VERSION_KEY = "__table_version"
    }
}
