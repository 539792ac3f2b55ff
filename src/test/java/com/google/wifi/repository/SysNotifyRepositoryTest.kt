/*
 * Checks the round trip of system notices. A notice added to the backend store is listed by
 * SysNotifyRepository.getSysNotify for the logged-in device, and after readSysNotify it appears
 * neither in the server's list for that user nor in the next fetch.
 */
package com.google.wifi.repository

import com.lib.common.Kue
import configs.ApiEndpoints
import configs.Constants
import configs.NetTestSupport
import configs.kueRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SysNotifyRepositoryTest {

    @Test
    fun noticesAreListedUntilMarkedRead() {
        val server = NetTestSupport.agreedApp()
        kueRequest(Kue.context).request {
            url = ApiEndpoints.tempLoginUrl
            synch = true
            data = mapOf("udi" to Constants.appSettings.udi)
        }
        val notice = server.store.addNotice("系统维护", "今晚维护", "https://h5.app.example/notice")

        // single fails if the notice is listed zero times or more than once; other notices may be
        // listed too.
        val listed = SysNotifyRepository.getSysNotify()!!.single { it.id == notice.id }
        assertEquals("系统维护", listed.subject)
        assertEquals(notice.showId, listed.show_id)

        // The server-side record of the read is awaited for the user found by the device's udi,
        // and only then is the list fetched again.
        SysNotifyRepository.readSysNotify(listed.id, listed.show_id)
        val user = server.users.single { it.udi == Constants.appSettings.udi }
        NetTestSupport.waitUntil { server.store.noticesFor(user.id).none { it.id == notice.id } }
        assertTrue(SysNotifyRepository.getSysNotify()!!.none { it.id == notice.id })
    }
}
