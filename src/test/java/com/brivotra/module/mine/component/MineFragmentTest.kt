/*
 * Opens the mine tab of the tabbed home and checks the tourist login, the coin and money figures,
 * and where the tab's rows and buttons lead. The server's tourist account for this device's udi is
 * given coins before launch, so the tab must fetch them. Each destination is checked on the
 * router's current fragment, and the router goes back before the next tap.
 */
package com.brivotra.module.mine.component

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.brivotra.module.mine.MineTestSupport.clickRow
import com.brivotra.module.mine.MineTestSupport.freshStart
import com.brivotra.module.mine.MineTestSupport.launchHome
import com.brivotra.module.mine.MineTestSupport.storedUser
import com.brivotra.module.mine.MineTestSupport.waitUntil
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.zennora.king.fragment.KingMainFragment
import com.zennora.king.fragment.WebOneFragment
import com.zm.module.mine.R
import configs.Constants
import configs.H5Urls
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MineFragmentTest {

    @Before
    fun setUp() = freshStart()

    @Test
    fun mineTabLogsInAsTouristShowsCoinsAndItsRowsOpenThePages() {
        // the device's tourist account on the server already holds coins
        BackendServer.store.touristFor(Constants.AppSettings.udi).coin = 25000
        val activity = launchHome()
        val home = activity.mRouter!!.currentFragment as KingMainFragment
        // Selecting the fourth navigation item shows the tab whose fragment is fragments[3].
        home.requireView().findViewById<BottomNavigationView>(com.zennora.king.R.id.hw_bottom_navigation)
            .selectedItemId = com.zennora.king.R.id.hw_navigation_four
        val mine = home.fragments[3] as MineFragment
        // Looks the view up on each call, so the wait below sees the text as it changes.
        val view = { id: Int -> mine.requireView().findViewById<TextView>(id) }

        // Waits for both the stored tourist (member 0) and the fetched coin count to appear.
        waitUntil("tourist stored and coins shown") {
            storedUser()?.member == 0 && view(R.id.txt_current_coin).text.toString() == "25000"
        }
        // With 25000 coins, the money figure is expected to read 2.50.
        assertEquals("2.50", view(R.id.txt_current_money).text.toString())

        val router = activity.mRouter!!
        val recycler = mine.requireView().findViewById<RecyclerView>(R.id.recycler_mine)
        val pages = listOf(MyCenterFragment::class.java, SendFeedBackFragment::class.java,
            NormalQsFragment::class.java, SystemSettingFragment::class.java)
        // Rows 0 to 3 must open these pages in order, and back returns to the tab before the next
        // row is clicked.
        pages.forEachIndexed { row, page ->
            clickRow(recycler, row)
            assertEquals(page, router.currentFragment!!.javaClass)
            router.back()
        }

        // The login button must open LoginFragment, and back returns to the tab before the coin
        // tap.
        view(R.id.btn_login).performClick()
        assertTrue(router.currentFragment is LoginFragment)
        router.back()
        view(R.id.txt_current_coin).performClick()
        val page = router.currentFragment as WebOneFragment
        // Tapping the coin figure must open WebOneFragment with H5Urls.reflectUrl as its url
        // argument.
        assertEquals(H5Urls.reflectUrl, page.requireArguments().getString("url"))
    }
}
