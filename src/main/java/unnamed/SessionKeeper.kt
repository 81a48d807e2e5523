package unnamed

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import com.squareup.otto.Bus
import org.json.JSONObject

/** A login's outcome, posted on the app's bus (on the main thread) for the screen waiting for it. */
class LoginEvent(val response: JSONObject?, val error: ApiException?) {
    val isSuccess: Boolean get() = error == null
}

/**
 * Wraps the caller's login listener: a signed-in answer is kept (the user as it signed in, with its
 * fleet's settings when the answer has them, and the session token, so the next start logs in by itself), then the caller hears it, then the screens
 * through a LoginEvent; a refusal reaches the caller and the screens likewise.
 */
class SessionKeeper(
    private val repository: AppRepository,
    private val bus: Bus,
    private val queries: JSONObject,
    private val listener: RequestCallbacks.Listener
) : RequestCallbacks.Listener {

    override fun onLoginSuccess(response: JSONObject) {
        val user = repository.getUserInfo() ?: User()
        user.userId = response.optString("userId", user.userId)
        user.fleetId = response.optString("fleetId", queries.optString("fleetId"))
        user.imei = queries.optString("imei", user.imei)
        queries.optJSONObject("phone")?.let { user.phoneFormat = User.PhoneFormat(it.optString("number"), it.optString("country")) }
        // The fleet's settings (booking options, fares, payments) come with the profile and are kept with it.
        val fleetInfo = response.optJSONObject("fleetInfo")
        if (fleetInfo == null) repository.saveUserInfo(user)
        else repository.saveUserProfile(user.apply { this.fleetInfo = Gson().fromJson(fleetInfo.toString(), ConfigModels::class.java) })
        repository.setLocalToken(response.optString("token"))
        listener.onLoginSuccess(response)
        post(LoginEvent(response, null))
    }

    override fun onLoginFailure(error: ApiException) {
        listener.onLoginFailure(error)
        post(LoginEvent(null, error))
    }

    private fun post(event: LoginEvent) {
        Handler(Looper.getMainLooper()).post { bus.post(event) }
    }
}
