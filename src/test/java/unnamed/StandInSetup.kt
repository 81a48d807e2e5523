package unnamed

import android.content.Context
import com.ralvalix.pegasus.App
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import stubs.backend.BackendStandIn

/**
 * Points the app at the backend stand-in as a device's settings would: the remote-config host and
 * the servers the store keeps for fleet "coastcab". Returns the repository of the app's graph.
 */
fun pointAppAt(backend: BackendStandIn, context: Context): AppRepository {
    context.getSharedPreferences("QUp", Context.MODE_PRIVATE).edit().putString("configServer", backend.url).commit()
    val repo = App.get(context).component.repository()
    repo.saveServerConfig(backend.url, "local", "coastcab", "US", QueryBuilder.clientId("coastcab"), "", backend.url, backend.url)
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
