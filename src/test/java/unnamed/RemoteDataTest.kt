/*
 * Checks the repository that the app's object graph builds, against a BackendStandIn holding one
 * fleet and one app config: fleet lookup, socket login with a verify code, token refresh after
 * expiry, and refusals. setUp registers the backend and points the app at it through pointAppAt.
 * Tests that log in call connectToFleet first, so the load balancer's servers and a device user
 * are stored. backend.hits counts requests by method, path and status, which shows which calls
 * actually went out.
 */
package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.backend.BackendStandIn

/** AppRepository as the object graph builds it, against the backend stand-in on loopback. */
@RunWith(RobolectricTestRunner::class)
class RemoteDataTest {
    private lateinit var backend: BackendStandIn
    private lateinit var repo: AppRepository
    private val phone = "5550100"

    @Before
    fun setUp() {
        backend = BackendStandIn.start(0)
        backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 3, "s3cret")
        backend.setAppConfig("coastcab_p", "coastcab.example", false)
        val context = ApplicationProvider.getApplicationContext<Context>()
        repo = pointAppAt(backend, context)
    }

    @After
    fun tearDown() {
        repo.clearRemoteSession()
        backend.stop()
    }

    @Test
    fun fleetCheckKeepsTheFleetTheServerKnows() = runBlocking {
        val known = repo.checkFleetCode(backend.url, "coastcab", "US", null, "coastcab_p")
        assertEquals("coastcab", known.getData()?.fleetCode)
        assertEquals(backend.url, known.getData()?.server)
        // The fleet's log level is the 3 given to addFleet.
        assertEquals(3, repo.sendLogLevel("coastcab").level)

        // An unknown fleet yields no data instead of an error.
        assertNull(repo.checkFleetCode(backend.url, "elsewhere", "US", null, "coastcab_p").getData())
    }

    @Test
    fun loginOverTheSocketThenAStaleTokenIsRefreshedAndTheCallRetriedOnce() = runBlocking {
        connectToFleet()
        // A login without a code is refused with VERIFY_CODE_SENT. After that, the backend holds
        // the code it sent to the phone.
        assertEquals("VERIFY_CODE_SENT", (socketLogin(repo, phone, null).exceptionOrNull() as ApiException).code)
        assertTrue(socketLogin(repo, phone, backend.sentCode(phone)).isSuccess)
        assertTrue(repo.isAuthenticated())

        // After expiry the config call makes three requests: a 400, a token refresh, then the
        // retried 200. Each count of one shows the retry happens only once.
        backend.expireTokens()
        assertEquals("coastcab.example", repo.getConfigRemote("coastcab_p")?.domain)
        assertEquals(1, backend.hits("GET /static 400"))
        assertEquals(1, backend.hits("POST /oauth/app/token 200"))
        assertEquals(1, backend.hits("GET /static 200"))
    }

    @Test
    fun refusalsReachTheCaller() = runBlocking {
        connectToFleet()
        socketLogin(repo, phone, null)
        assertEquals("INVALID_VERIFY_CODE", (socketLogin(repo, phone, "0000").exceptionOrNull() as ApiException).code)

        // An app id the backend does not know fails with a 404 ApiException, and no token refresh
        // is tried for it.
        val refused = assertThrows(ApiException::class.java) { runBlocking { repo.getConfigRemote("unknown_app") } }
        assertEquals("APP_NOT_FOUND", refused.code)
        assertEquals(404, refused.status)
        assertEquals(0, backend.hits("POST /oauth/app/token 200"))
    }

    /** The socket's load balancer names the servers; the store keeps them with the signed-in user's device. */
    private suspend fun connectToFleet() {
        // The repository must point at the backend before it asks the load balancer.
        repo.initServer(backend.url)
        val lb = repo.getLoadBalancer(JSONObject().put("fleetId", "coastcab"))
        repo.saveServerConfig(lb.server, lb.serverName, lb.fleetId, lb.location, lb.clientId, lb.clientSecret, lb.report, lb.menu)
        repo.saveUserInfo(User().apply {
            userId = "pending"
            fleetId = "coastcab"
            imei = "device-1"
            phoneFormat = User.PhoneFormat(phone, "US")
        })
    }

}
