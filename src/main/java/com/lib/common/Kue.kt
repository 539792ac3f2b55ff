package com.lib.common

import android.content.Context
import configs.KUE_PREFS
import configs.newKueClient
import okhttp3.OkHttpClient

/** The application, its context, its preferences name and its OkHttp client, under the names the callers use. */
object Kue {

    /**
     * Renamed getter: the default name getInstance() would clash on the JVM with the getInstance()
     * function below.
     */
    @get:JvmName("instanceValue")
    val instance: BaseApplication
        get() = BaseApplication.app

    fun instance(): BaseApplication = BaseApplication.app

    fun getInstance(): Context = BaseApplication.app

    /**
     * Renamed for the same JVM clash, with getContext() below.
     */
    @get:JvmName("contextValue")
    val context: Context
        get() = BaseApplication.app

    fun context(): Context = BaseApplication.app

    fun getContext(): Context = BaseApplication.app

    val appContext: Context
        get() = BaseApplication.appContext

    fun appContext(): Context = BaseApplication.appContext

    val prefsName: String
        get() = KUE_PREFS

    /** The one client of the app's requests; its interceptors are set in configs.newKueClient(). */
    val okHttp: OkHttpClient by lazy { newKueClient() }
}
