package com.lib.common.util

import timber.log.Timber

/**
 * App debug log over Timber. One object under every name the code uses: `Logger.log(...)`,
 * `Logger.instance`, `Logger.main`, Java `Logger.INSTANCE`; a tag is set by `tag`, `withTag`,
 * `forTag` or `tagged`.
 */
object Logger {

    private const val DEFAULT_TAG = "Logger"

    val instance: Logger
        get() = this

    val main: Logger
        get() = this

    /**
     * Debug level; whether anything is printed depends on the Timber trees planted.
     */
    fun log(message: String) = Timber.tag(DEFAULT_TAG).d(message)

    fun log(tag: String, message: String) = Timber.tag(tag).d(message)

    fun d(message: String) = log(message)

    fun tag(tag: String) = Tagged(tag)

    fun withTag(tag: String) = Tagged(tag)

    fun forTag(tag: String) = Tagged(tag)

    fun tagged(tag: String) = Tagged(tag)

    /**
     * A new object per call; its tag applies only to its own calls.
     */
    class Tagged(private val tag: String) {
        fun d(message: String) = Timber.tag(tag).d(message)

        fun log(message: String) = d(message)

        fun info(message: String) = Timber.tag(tag).i(message)

        fun print(message: String) = d(message)
    }
}
