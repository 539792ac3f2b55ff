/*
 * Exercises the session lifecycle against a backend whose clock the test can move. A tourist login
 * stores a Bearer token, TokenLiveData.refresh swaps it for a new active one, and calls made with
 * an expired token are repaired on the way. Work that touches the local user store runs through
 * offMain on a single-thread executor while the main looper keeps turning. requestsSince slices
 * the server's request log from a mark and keeps only the coin, login and refresh calls, so other
 * background traffic does not disturb the expected sequences.
 */
package configs

import backend.BackendServer
import backend.BackendStore
import com.lib.common.router.RouteNavigator
import livedata.TokenLiveData
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import repository.CoinRepository
import service.IMineService
import java.util.concurrent.Executors

@RunWith(RobolectricTestRunner::class)
class SessionTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = NetTestSupport.agreedApp()
    }

    /** The synchronous "make sure a session exists" of SplashFragment, RefreshUserUtils and TokenInterceptor. */
    private fun startSession(): String {
        val mine = RouteNavigator.getService("/mine/service") as IMineService
        assertTrue(offMain { mine.loginAsTourist() })
        return AppTokenStore.getToken(null)
    }

    /** The app makes these calls off the main thread (its local user store refuses the main thread). */
    private fun <T> offMain(call: () -> T): T {
        // Waiting with NetTestSupport.waitUntil instead of blocking on get lets main-looper work
        // run while the call is going. get then only collects the finished result or rethrows its
        // failure.
        val result = Executors.newSingleThreadExecutor().submit<T> { call() }
        NetTestSupport.waitUntil { result.isDone }
        return result.get()
    }

    /** The session's calls since [mark] (the app's device and report calls go on alongside). */
    private fun requestsSince(mark: Int) = server.received.drop(mark)
        .map { it.path.substringAfterLast("/common/") to it.token }
        .filter { it.first in setOf("coin/info", "login/temp", "refresh") }

    @Test
    fun touristLoginStoresTheTokenFromTheHeadersAndRefreshReplacesIt() {
        val token = startSession()
        assertTrue(token.startsWith("Bearer "))
        val tourist = server.users.single { it.udi == Constants.appSettings.udi }
        assertEquals(false, tourist.isReal)
        assertTrue(Constants.isTourist())

        // Clearing the value first makes the wait below end only when the refresh posts a new
        // result.
        TokenLiveData.value = null
        TokenLiveData.refresh()
        NetTestSupport.waitUntil { TokenLiveData.value != null }
        assertEquals(true, TokenLiveData.value)
        val refreshed = AppTokenStore.getToken(null)
        assertNotEquals(token, refreshed)
        assertTrue(server.store.authenticate(refreshed.removePrefix("Bearer ")) is BackendStore.Auth.Active)
    }

    @Test
    fun errorCode10000IsRefreshedAndReplayedOnceWithTheNewToken() {
        val token = startSession().removePrefix("Bearer ")
        // One minute past the token lifetime, the coin call is refused and refreshed with the old
        // token. It is then replayed once with the new token, as the expected log lists.
        server.store.advanceClock(server.store.tokenLifetimeMs + 60_000)
        val mark = server.received.size

        val coins = offMain { CoinRepository.getCoinInfo() }!!

        assertEquals(0, coins.errorCode)
        val newToken = AppTokenStore.getToken(null).removePrefix("Bearer ")
        assertNotEquals(token, newToken)
        assertEquals(
            listOf("coin/info" to token, "refresh" to token, "coin/info" to newToken),
            requestsSince(mark)
        )
    }

    @Test
    fun aJsonReplyThatIsNoObjectPassesTheTokenCheckAsItIs() {
        // Both a JSON array and a truncated object must pass through the token interceptor
        // unchanged. The second interceptor answers every call locally, so no server is involved.
        for (body in listOf("[1,2]", "{\"error_code\":")) {
            val client = OkHttpClient.Builder().addInterceptor(AcTokenInterceptor()).addInterceptor { chain ->
                Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .header("Content-Type", "application/json")
                    .body(ResponseBody.create(MediaType.parse("application/json"), body)).build()
            }.build()
            val request = Request.Builder().url(ApiEndpoints.baseUrlString + "api/common/coin/info").build()
            assertEquals(body, client.newCall(request).execute().body()!!.string())
        }
    }

    @Test
    fun aTokenExpiredForGoodLeadsToANewSession() {
        val token = startSession().removePrefix("Bearer ")
        val firstTourist = server.users.single { it.udi == Constants.appSettings.udi }
        // This moves past both the lifetime and the refresh window. The log then shows a new
        // tourist login and a refresh before the coin call is replayed, and the device keeps the
        // same tourist account.
        server.store.advanceClock(server.store.tokenLifetimeMs + server.store.refreshWindowMs + 60_000)
        val mark = server.received.size

        val coins = offMain { CoinRepository.getCoinInfo() }!!

        assertEquals(0, coins.errorCode)
        val calls = requestsSince(mark).map { it.first }
        assertEquals(listOf("coin/info", "login/temp", "refresh", "coin/info"), calls)
        assertNotEquals(token, AppTokenStore.getToken(null).removePrefix("Bearer "))
        // the same device keeps its tourist account
        assertEquals(firstTourist.id, server.users.single { it.udi == Constants.appSettings.udi }.id)
    }
}
