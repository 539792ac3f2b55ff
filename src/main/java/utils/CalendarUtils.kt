/*
 * Calendar helpers for picker and calendar views: they build string lists of years, hours, minutes
 * and days, give the weekday of a month's first day, label the current weekday, and name a
 * festival for a date. getFestivalName first looks up fixed dates, then for April, May and June
 * falls back to getQingMingFestival or getWeekOffset, which builds on getFirstWeekday. Months are
 * 1-12 everywhere except getFirstWeekday, which takes the 0-11 form used by java.util.Calendar.
 */
package utils

import android.text.TextUtils

import java.util.Calendar

/**
 *
 * 功能描述：格式化日期时间处理类
 */
class CalendarUtils {

    companion object CalendarHelper {

        //返回当月第 delta + 1 个星期日是几号，month 为 1-12
        private fun getWeekOffset(year: Int, month: Int, delta: Int): Int {
            //当月一号是星期几
            var dif = getFirstWeekday(year, month - 1)
            // A Sunday 1st gives 0; turning it into 7 puts the first Sunday on day 1 rather than
            // day 8. Example: a Wednesday 1st (3) gives 7 - 3 + 1 = 5, and delta 1 gives 12.
            if (dif == 0) dif = 7
            return 7 - dif + 1 + delta * 7
        }

        /**
         * Inclusive range, so 2020..2022 gives three entries; startYear greater than endYear gives
         * an empty list.
         */
        fun getNumberRange(startYear: Int, endYear: Int): ArrayList<String> {
            val years = ArrayList<String>()
            for (i in startYear..endYear) {
                years.add(i.toString())
            }
            return years
        }


        /**
         * @param year 年份
         * @param month 月份，0-11
         * @return 返回对应月份的第一天是星期几 (0-6)
         */
        fun getFirstWeekday(year: Int, month: Int): Int {
            val cal = Calendar.getInstance()
            cal.set(year, month, 1)
            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 gives 0 for
            // Sunday through 6 for Saturday.
            return cal.get(Calendar.DAY_OF_WEEK) - 1
        }

        fun getWeekLabels(currentYear: Int, currentMonth: Int, currentDay: Int): ArrayList<String> {
            val lunarInfo = LunarCalendar.getLunarInfo(currentYear, currentMonth, currentDay)
            // Element 1 of the getLunarInfo result is matched against the fixed labels below; only
            // the first match becomes 今天, and with no match the list comes back unchanged.
            val currentWeekName = "周" + lunarInfo[1]

            val weekList = ArrayList<String>()
            weekList.add("周日")
            weekList.add("周一")
            weekList.add("周二")
            weekList.add("周三")
            weekList.add("周四")
            weekList.add("周五")
            weekList.add("周六")

            val size = weekList.size
            for (i in 0 until size) {
                if (weekList[i] == currentWeekName) {
                    weekList[i] = "今天"
                    break
                }
            }
            return weekList
        }

        //获取节日名称
        fun getFestivalName(year: Int, month: Int, day: Int): String {
            var festival: String
            //月份与日期拼成一个数，如 2 月 14 日为 214
            val solarFestival = (month * Math.pow(10.0, if (day >= 10) 2.0 else 1.0) + day).toInt()

            festival = when (solarFestival) {
                11 -> "元旦"
                41 -> "愚人节"
                214 -> "情人节"
                101 -> "国庆节"
                71 -> "建党节"
                81 -> "建军节"
                312 -> "植树节"
                512 -> "护士节"
                910 -> "教师节"
                1225 -> "圣诞节"
                1224 -> "平安夜"
                54 -> "青年节"
                61 -> "儿童节"
                1111 -> "光棍节"
                38 -> "妇女节"
                51 -> "劳动节"
                else -> ""
            }

            // A fixed-date match wins; the month-based checks below run only for dates not in the
            // table.
            if (!TextUtils.isEmpty(festival)) {
                return festival
            }
            if (month == 4) {
                //清明节
                festival = getQingMingFestival(year, day)
            } else if (month == 5) {
                //母亲节为每年5月份第2个星期日
                if (day == getWeekOffset(year, month, 1)) {
                    festival = "母亲节"
                }
            } else if (month == 6) {
                //父亲节为每年的6月份第3个星期日
                if (day == getWeekOffset(year, month, 2)) {
                    festival = "父亲节"
                }
            }

            return festival
        }


        fun getHourList(): ArrayList<String> {
            val hours = ArrayList<String>()
            for (i in 0..23) {
                var num = i.toString()
                // Pads single digits, so the list runs from "00" to "23".
                if (i < 10) {
                    num = "0$i"
                }
                hours.add(num)
            }
            return hours
        }

        fun getMinuteList(): ArrayList<String> {
            val mins = ArrayList<String>()
            for (i in 0..59) {
                var num = i.toString()
                if (i < 10) {
                    num = "0$i"
                }
                mins.add(num)
            }
            return mins
        }

        fun getYearRange(startYear: Int, endYear: Int): ArrayList<String> {
            val years = ArrayList<String>()
            for (i in startYear..endYear) {
                years.add(i.toString())
            }
            return years
        }


        fun getDaysList(year: Int, month: Int): ArrayList<String> {
            val days = ArrayList<String>()
            // An unknown month makes getDaysOfMonth return -1, so the range 1..-1 is empty and so
            // is the list.
            val day = getDaysOfMonth(year, month)

            for (i in 1..day) {
                days.add(i.toString())
            }
            return days
        }

        fun getDaysOfMonth(year: Int, month: Int): Int {
            when (month) {
                1, 3, 5, 7, 8, 10, 12 -> return 31
                4, 6, 9, 11 -> return 30
                // Gregorian leap rule: 2000 and 2024 give 29, 1900 and 2023 give 28.
                2 -> return if (year % 4 == 0 && year % 100 != 0 || year % 400 == 0) 29 else 28
            }
            return -1
        }

        fun getQingMingFestival(iyear: Int, day: Int): String {
            var day1 = 0
            // Only April 4 to 6 are checked, and y / 4 is integer division. Example: 2024 gives y
            // = 24, so 24 * 0.2422 + 4.81 - 6 = 4.62, truncated to 4.
            if (day >= 4 && day <= 6) {
                if (iyear <= 1999) {
                    val y = iyear - 1900
                    day1 = (y * 0.2422 + 5.59 - y / 4).toInt()
                } else {
                    val y = iyear - 2000
                    day1 = (y * 0.2422 + 4.81 - y / 4).toInt()
                }
                if (day1 == day) {
                    return "清明节"
                }
            }
            return ""
        }


    }
}
