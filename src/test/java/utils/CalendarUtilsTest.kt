/*
 * Checks CalendarUtils' date helpers under Robolectric: festival names for fixed and computed
 * dates, Sunday-first week labels with the given day's slot replaced by the today label, and the
 * string lists behind date and time pickers. Each test only calls static helpers with literal
 * dates, so the tests share no state.
 */
package utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarUtilsTest {

    @Test
    fun festivalsOfFixedAndComputedDates() {
        assertEquals("元旦", CalendarUtils.getFestivalName(2024, 1, 1))
        assertEquals("情人节", CalendarUtils.getFestivalName(2024, 2, 14))
        assertEquals("国庆节", CalendarUtils.getFestivalName(2024, 10, 1))
        assertEquals("光棍节", CalendarUtils.getFestivalName(2024, 11, 11))
        // The 4 April 2024 and 5 April 1999 cases show that this festival's day is worked out for
        // each year rather than fixed.
        assertEquals("清明节", CalendarUtils.getFestivalName(2024, 4, 4))
        assertEquals("清明节", CalendarUtils.getFestivalName(1999, 4, 5))
        // 14 May 2023 is the second Sunday of May (its Sundays fall on 7 and 14), so it gets the
        // computed name.
        assertEquals("母亲节", CalendarUtils.getFestivalName(2023, 5, 14))
        // a fixed-date festival comes first: 12 May is nurses' day even when it is mother's day
        assertEquals("护士节", CalendarUtils.getFestivalName(2024, 5, 12))
        // The Sundays of June 2024 are 2, 9 and 16, so 16 June is the third Sunday; the empty
        // answer for 9 June below shows that the second Sunday gets nothing.
        assertEquals("父亲节", CalendarUtils.getFestivalName(2024, 6, 16))
        // 5 May 2024 is the first Sunday of May, one week before the computed festival, so it has
        // no name and gives an empty string.
        assertEquals("", CalendarUtils.getFestivalName(2024, 5, 5))
        assertEquals("", CalendarUtils.getFestivalName(2024, 6, 9))
    }

    @Test
    fun todayIsMarkedInTheWeekLabels() {
        // 12 May 2024 is a Sunday, 15 May a Wednesday
        assertEquals(listOf("今天", "周一", "周二", "周三", "周四", "周五", "周六"), CalendarUtils.getWeekLabels(2024, 5, 12))
        // Index 3 is Wednesday in the Sunday-first list, so this is the slot that changes.
        assertEquals("今天", CalendarUtils.getWeekLabels(2024, 5, 15)[3])
    }

    @Test
    fun pickerListsFollowTheMonthLengthAndRejectAnInvalidMonth() {
        // 2024 and 2000 are leap years (2000 divides by 400), while 1900 is not (it divides by 100
        // but not by 400), so February gets 29, 28 and 29 entries.
        assertEquals(29, CalendarUtils.getDaysList(2024, 2).size)
        assertEquals(28, CalendarUtils.getDaysList(1900, 2).size)
        assertEquals(29, CalendarUtils.getDaysList(2000, 2).size)
        assertEquals(30, CalendarUtils.getDaysList(2023, 11).size)
        // Month 13 gives an empty list rather than an exception.
        assertEquals(emptyList<String>(), CalendarUtils.getDaysList(2023, 13))
        // Hours are two-digit, zero-padded and start at 00, so index 7 is 07.
        assertEquals("07", CalendarUtils.getHourList()[7])
        // Both ends of the year range are included.
        assertEquals(listOf("2022", "2023", "2024"), CalendarUtils.getYearRange(2022, 2024))
    }
}
