package com.android.sdk.mod.component

import android.app.Application
import android.content.Context
import com.android.sdk.mod.infomation.InformationCenter

/**
 * The SDK side of the application: its parts start only once the user has agreed to the privacy
 * policy (initPrivacyPolicy, at start and again on each agreement or policy change).
 */
open class KLBaseApplication : Application() {

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Set as early as possible so getAppContext works from here on; before this, the lateinit
        // read throws.
        instance = this
    }

    /** Starts the SDK parts (called once the agreement is given). */
    open fun initComponents() {
    }

    /** Applies the privacy state: with the agreement given, the SDK parts start. */
    open fun initPrivacyPolicy() {
        // Without the stored agreement nothing starts; EventCenter.notify(true) calls this again.
        if (InformationCenter.isPrivacyCompliant()) {
            initComponents()
        }
    }

    companion object {
        private lateinit var instance: KLBaseApplication

        @JvmStatic
        fun getInstance(): KLBaseApplication = instance

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        /**
         * The application object itself, not its applicationContext.
         */
        val context: Context
            get() = instance
    }
}
