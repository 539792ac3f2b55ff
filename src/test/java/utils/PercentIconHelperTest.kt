/*
 * Checks which drawable PercentIconHelper picks for a percentage, in both the normal and the blue
 * icon sets. It also checks that the junk-found text keeps the same random size across calls.
 */
package utils

import com.zm.libSettings.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PercentIconHelperTest {

    @Test
    fun percentagesPickTheIconOfTheirBand() {
        // The bands change at 35/36 and at 49/50/51, and 50 has its own icon; 90 maps to the 77
        // icon.
        assertEquals(R.drawable.ic_percent_33, PercentIconHelper.percentToIcon(35))
        assertEquals(R.drawable.ic_percent_37, PercentIconHelper.percentToIcon(36))
        assertEquals(R.drawable.ic_percent_47, PercentIconHelper.percentToIcon(49))
        assertEquals(R.drawable.ic_percent_50, PercentIconHelper.percentToIcon(50))
        assertEquals(R.drawable.ic_percent_53, PercentIconHelper.percentToIcon(51))
        assertEquals(R.drawable.ic_percent_77, PercentIconHelper.percentToIcon(90))
        assertEquals(R.drawable.ic_percent_47_blue, PercentIconHelper.percentToBlueIcon(46))
        // In the blue set, 46 gives a blue icon, while 50 and 75 give white ones.
        assertEquals(R.drawable.ic_percent_50_white, PercentIconHelper.percentToBlueIcon(50))
        assertEquals(R.drawable.ic_percent_73_white, PercentIconHelper.percentToBlueIcon(75))
    }

    @Test
    fun theJunkSizeIsChosenOnceAndShownAgain() {
        val first = PercentIconHelper.buildJunkFoundText().toString()
        // The pattern accepts 200 to 399 MB, the range the random size must fall in; the text
        // itself is passed as the failure message.
        assertTrue(first, Regex("发现(2|3)\\d\\dMB垃圾").matches(first))
        // A second call must repeat the first size, so the helper keeps the value once it has been
        // chosen.
        assertEquals(first, PercentIconHelper.buildJunkFoundText().toString())
    }
}
