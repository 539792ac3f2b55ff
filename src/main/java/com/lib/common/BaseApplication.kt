package com.lib.common

import android.content.Context
import com.android.sdk.mod.component.KLBaseApplication
import com.squareup.leakcanary.RefWatcher
import okhttp3.OkHttpClient

/** The application as the common library sees it (app.QlApp is the one instance). */
open class BaseApplication : KLBaseApplication() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Set in attachBaseContext, before content providers and onCreate run, so both can use
        // app.
        app = this
    }

    /** The app's OkHttp client. */
    fun client(): OkHttpClient = Kue.okHttp

    companion object {
        /**
         * Reading before attach throws UninitializedPropertyAccessException.
         */
        lateinit var app: BaseApplication
            private set

        val appContext: Context
            get() = app.applicationContext

        val context: Context
            get() = app

        fun context(): Context = app

        /**
         * The JvmName keeps the getter from clashing with getInstance() on the JVM.
         */
        @get:JvmName("instanceValue")
        val instance: BaseApplication
            get() = app

        fun instance(): BaseApplication = app

        fun getInstance(): BaseApplication = app

        /** Leak watching is not installed in this build. */
        val refWatcher: RefWatcher? = RefWatcher.DISABLED
    }
}
