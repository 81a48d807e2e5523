/*
 * Sits between the login request and its caller. On success it builds and saves the user and the
 * token before anyone is told, then tells the caller, then posts events to the bus from the main
 * looper.
 */
package unnamed

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.squareup.otto.Bus
import org.json.JSONObject

/** A login's outcome, posted on the app's bus (on the main thread) for the screen waiting for it. */
class LoginEvent(val response: JSONObject?, val error: ApiException?) {
    /**
     * Success depends on the error alone.
     */
    val isSuccess: Boolean get() = error == null
}

/**
 * Wraps the caller's login listener: a signed-in answer is kept (the user as it signed in, with its
 * fleet's settings when the answer has them, and the session token, so the next start logs in by itself), then the caller hears it, then the screens
 * through a LoginEvent and a UserInfoChangedEvent; a refusal reaches the caller and the screens likewise.
 */
class SessionKeeper(
    private val repository: AppRepository,
    private val bus: Bus,
    private val queries: JSONObject,
    private val listener: RequestCallbacks.Listener
) : RequestCallbacks.Listener {

    override fun onLoginSuccess(response: JSONObject) {
        // The user as the login answers it: profile, membership, referral, translation and the fleet's settings.
        val stored = repository.getUserInfo()
        val user = Gson().fromJson(response.toString(), User::class.java)
        // When the answer has no fleetId, the one sent in the login query is used. The imei and
        // phone come from the query, else from the previously stored user.
        user.fleetId = response.optString("fleetId", queries.optString("fleetId"))
        user.imei = queries.optString("imei", stored?.imei)
        // A number or country missing inside the query's phone object becomes an empty string.
        user.phoneFormat = queries.optJSONObject("phone")?.let { User.PhoneFormat(it.optString("number"), it.optString("country")) } ?: stored?.phoneFormat
        // The fleet's settings (booking options, fares, payments) and its referral programme are kept with the profile.
        repository.saveUserProfile(user.apply { if (fleetInfo == null) fleetInfo = ConfigModels() })
        // An answer without a token stores an empty string.
        repository.setLocalToken(response.optString("token"))
        // The caller hears only after the user and token are saved. The bus events run later on
        // the main looper, even when this code already runs on it.
        listener.onLoginSuccess(response)
        post(LoginEvent(response, null))
        post(UserInfoChangedEvent())
    }

    /**
     * A refusal stores nothing and posts no UserInfoChangedEvent.
     */
    override fun onLoginFailure(error: ApiException) {
        listener.onLoginFailure(error)
        post(LoginEvent(null, error))
    }

    private fun post(event: Any) {
        Handler(Looper.getMainLooper()).post { bus.post(event) }
    }
}
