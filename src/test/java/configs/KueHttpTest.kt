/*
 * Runs the app's request builder against a local backend that NetTestSupport.agreedApp starts
 * fresh before each test. A synchronous tourist login with the device udi opens a session, and
 * later requests carry its token. The tests then check an asynchronous GET off the main thread,
 * the error envelope's code and message, a multipart upload through the feedback repository, and
 * that a connection failure reaches onError both asynchronously and with synch set. tearDown sets
 * the backend URL property back to the server's address, because the failure test points it at a
 * closed port.
 */
package configs

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import backend.BackendServer
import com.brivotra.module.mine.model.FeedBackEditEntity
import com.brivotra.module.mine.repository.FeedBackEditRepository
import com.lib.common.Kue
import com.lib.common.repository.http.okhttp.KueResponse
import data.BaseEntity
import data.CoinInfo
import data.UserInfoEntity
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class KueHttpTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = NetTestSupport.agreedApp()
    }

    @After
    fun tearDown() {
        System.setProperty("backend.url", server.baseUrl)
    }

    /**
     * Synchronous, so the response comes back directly and is parsed here. A null response, which
     * a failed synchronous call returns, would throw at the !!.
     */
    private fun touristLogin(): UserInfoEntity {
        val resp = kueRequest(Kue.context).request {
            url = ApiEndpoints.tempLoginUrl
            synch = true
            data = mapOf("udi" to Constants.appSettings.udi)
        }
        return parseResponse(resp!!, UserInfoEntity::class.java)
    }

    @Test
    fun formPostAndGetCarryTheSessionAndTheEnvelopeIsRead() {
        val user = touristLogin()
        assertEquals(0, user.errorCode)
        assertEquals(Constants.appSettings.udi, server.users.single { it.id == user.id }.udi)

        // GET off the main thread, with the token TokenInterceptor kept from the login's headers
        val done = CountDownLatch(1)
        var got: KueResponse? = null
        var thread: Thread? = null
        kueRequest(Kue.context).request {
            url = ApiEndpoints.coinInfoUrl
            onSuccess { got = it; thread = Thread.currentThread(); done.countDown() }
        }
        // The latch waits up to 10 seconds for onSuccess. Comparing the callback's thread with the
        // main looper's thread shows the callback did not run on the main thread.
        assertTrue(done.await(10, TimeUnit.SECONDS))
        assertNotEquals(Looper.getMainLooper().thread, thread)
        val coins = parseResponse(got!!, CoinInfo::class.java)
        assertEquals(0, coins.errorCode)
        assertEquals("0.00", coins.coin_rmb)
        val coinCall = server.received.last { it.path.endsWith("/coin/info") }
        assertEquals("GET", coinCall.method)
        // The stored token includes the Bearer scheme, while the server records the bare token, so
        // the prefix is added for the comparison.
        assertEquals(AppTokenStore.getToken(null), "Bearer " + coinCall.token)

        val refused = kueRequest(Kue.context).request {
            url = ApiEndpoints.sendCodeCheckUrl
            synch = true
            // The backend refuses a two-digit phone with code 1. The raw response helpers and the
            // parsed BaseEntity must agree on both the code and the message.
            data = mapOf("phone" to "12")
        }!!
        assertEquals(1, responseCode(refused))
        val entity = parseResponse(refused, BaseEntity::class.java)
        assertEquals(1, entity.errorCode)
        assertEquals(responseMessage(refused), entity.errorMessage)
    }

    @Test
    fun aPickedFileIsUploadedAsMultipart() {
        touristLogin()
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "shot.png")
        file.writeBytes(byteArrayOf(1, 2, 3, 4, 5))
        val result = MutableLiveData<FeedBackEditEntity>()

        FeedBackEditRepository(result).uploadPic(file.path)

        NetTestSupport.waitUntil { result.value != null }
        val uploaded = result.value!!
        assertEquals(1, uploaded.action)
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5), server.uploads.last().bytes)
        val download = OkHttpClient().newCall(Request.Builder().url(uploaded.imgUrl).build()).execute()
        assertArrayEquals(byteArrayOf(1, 2, 3, 4, 5), download.body()!!.bytes())
    }

    @Test
    fun aNetworkFailureReachesOnError() {
        // Binding port 0 picks a free port, and use closes it at once, so nothing listens there
        // and the connection is refused. tearDown restores the URL afterwards.
        val closedPort = ServerSocket(0).use { it.localPort }
        System.setProperty("backend.url", "http://127.0.0.1:$closedPort/")

        val failed = CountDownLatch(1)
        var error: Throwable? = null
        kueRequest(Kue.context).request {
            url = ApiEndpoints.userUrl
            onSuccess { failed.countDown() }
            onError { error = it; failed.countDown() }
        }
        assertTrue(failed.await(10, TimeUnit.SECONDS))
        assertTrue(error is IOException)

        var syncError: Throwable? = null
        val resp = kueRequest(Kue.context).request {
            url = ApiEndpoints.userUrl
            synch = true
            onError { syncError = it }
        }
        // In synchronous mode a failure both returns null and calls onError.
        assertNull(resp)
        assertNotNull(syncError)
    }
}
