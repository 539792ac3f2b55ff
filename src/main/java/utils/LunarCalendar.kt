/*
 * Converts a Gregorian date to its lunar month and day names with android.icu's ChineseCalendar,
 * and adds the weekday character.
 */
package utils

import android.icu.util.ChineseCalendar
import java.util.Calendar
import java.util.GregorianCalendar

object LunarCalendar {
    private val WEEKDAYS = arrayOf("日", "一", "二", "三", "四", "五", "六")
    private val MONTHS = arrayOf("正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊")
    private val DAY_TENS = arrayOf("初", "十", "廿", "三")
    private val DAY_UNITS = arrayOf("十", "一", "二", "三", "四", "五", "六", "七", "八", "九")

    /**
     * For a solar date (month 1-12): [0] the lunar date, e.g. "腊月初八" ("闰" before a leap
     * month), [1] the weekday character, "日" for Sunday to "六" for Saturday.
     */
    @JvmStatic
    fun getLunarInfo(year: Int, month: Int, day: Int): Array<String> {
        val solar = GregorianCalendar(year, month - 1, day)
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one indexes
        // WEEKDAYS.
        val weekday = WEEKDAYS[solar.get(Calendar.DAY_OF_WEEK) - 1]

        val lunar = ChineseCalendar()
        // Giving the lunar calendar the same instant makes it compute the lunar fields for that
        // solar day.
        lunar.timeInMillis = solar.timeInMillis
        // ChineseCalendar months are 0-based, matching MONTHS, where index 0 is the first month.
        val lunarMonth = lunar.get(ChineseCalendar.MONTH)
        val lunarDay = lunar.get(ChineseCalendar.DAY_OF_MONTH)
        val leap = if (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1) "闰" else ""
        // Whole tens are named directly because the table would turn 10 into "十十" and 20 into
        // "廿十". Other days split into tens and units: 8 gives "初八" and 23 gives "廿三".
        val dayName = when (lunarDay) {
            10 -> "初十"
            20 -> "二十"
            30 -> "三十"
            else -> DAY_TENS[lunarDay / 10] + DAY_UNITS[lunarDay % 10]
        }
        return arrayOf(leap + MONTHS[lunarMonth] + "月" + dayName, weekday)
    }
}
