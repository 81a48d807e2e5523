package unnamed

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.App
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.signin.SignInActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

/**
 * Points the app at the backend stand-in as a device's settings would: the remote-config host,
 * the servers the store keeps for fleet "coastcab" and the socket's server. Returns the repository
 * of the app's graph.
 */
fun pointAppAt(backend: BackendStandIn, context: Context): AppRepository {
    context.getSharedPreferences("QUp", Context.MODE_PRIVATE).edit().putString("configServer", backend.url).commit()
    val repo = App.get(context).component.repository()
    repo.saveServerConfig(backend.url, "local", "coastcab", "US", QueryBuilder.clientId("coastcab"), "", backend.url, backend.url)
    repo.initServer(backend.url)
    return repo
}

/** One login of phone (US, device "device-1") over the app's socket, with a verification code if given. */
suspend fun socketLogin(repo: AppRepository, phone: String, verifyCode: String?): Result<JSONObject> {
    val outcome = CompletableDeferred<Result<JSONObject>>()
    val query = JSONObject().put("fleetId", "coastcab").put("imei", "device-1")
        .put("phone", JSONObject().put("number", phone).put("country", "US"))
    if (verifyCode != null) query.put("verifyCode", verifyCode)
    repo.login(query, object : RequestCallbacks.Listener {
        override fun onLoginSuccess(response: JSONObject) { outcome.complete(Result.success(response)) }
        override fun onLoginFailure(error: ApiException) { outcome.complete(Result.failure(error)) }
    })
    return withTimeout(30_000) { outcome.await() }
}

/** Signs phone in as the sign-in screen does: a login that has the code sent, then one with that code. */
suspend fun signInByPhone(repo: AppRepository, backend: BackendStandIn, phone: String): JSONObject {
    socketLogin(repo, phone, null)
    return socketLogin(repo, phone, backend.sentCode(phone)).getOrThrow()
}

/** Runs the main looper until the condition holds (the stand-in answers on other threads), for up to 30 s. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

fun waitUntil(condition: () -> Boolean) = waitFor("the condition", condition)

/** My bookings (MyBookingsFragment) once the signed-in rider's list has come: what the row of bookId starts. */
fun openFromMyBookings(bookId: String): Intent {
    val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    host.supportFragmentManager.beginTransaction().add(android.R.id.content, MyBookingsFragment()).commitNow()
    val list = host.findViewById<RecyclerView>(R.id.rvBookings)
    waitFor("my bookings") { (list.adapter?.itemCount ?: 0) > 0 }
    list.measure(0, 0); list.layout(0, 0, 1080, 1920)
    return (0 until list.childCount).map { list.getChildAt(it).performClick(); shadowOf(host).nextStartedActivity }
        .first { it.getStringExtra("bookId") == bookId }
}

/** Phone sign-in through the sign-in screen, as a passenger does; it ends where home is started. */
fun signInOnScreen(backend: BackendStandIn, phone: String) {
    val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
    assertTrue(signIn.findViewById<View>(R.id.btnSignInStart).performClick())
    waitUntil { signIn.viewModel.selectedCountry.value?.mCountryISO == "US" }
    signIn.findViewById<EditText>(R.id.edtSignInPhone).setText(phone)
    assertTrue(signIn.findViewById<View>(R.id.btnSignInNext).performClick())
    waitUntil { signIn.viewModel.stepState.value == 2 }
    signIn.findViewById<EditText>(R.id.edtSignInCode).setText(backend.sentCode(phone)!!)
    assertTrue(signIn.findViewById<View>(R.id.btnSignInVerify).performClick())
    waitUntil { shadowOf(signIn).nextStartedActivity?.component?.className == HomeActivity::class.java.name }
}
