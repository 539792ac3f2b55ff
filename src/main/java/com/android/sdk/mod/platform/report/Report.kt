package com.android.sdk.mod.platform.report

import java.util.Locale
import java.util.TimeZone

object Report {
    class LocaleInfo(val timezone: String, val country: String, val language: String)

    /** The device's time zone id, country and language. */
    fun getLocaleInfo(): LocaleInfo {
        val locale = Locale.getDefault()
        /**
         * For example "Europe/Berlin", "DE", "de"; the country is "" when the locale has none.
         */
        return LocaleInfo(TimeZone.getDefault().id, locale.country, locale.language)
    }
}
