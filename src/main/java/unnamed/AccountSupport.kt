/*
 * Collects small pieces the account screens share: a clearable event LiveData, model classes and
 * type aliases, dialog and toast helpers, and a coroutine wrapper that routes a request's outcome
 * to callbacks. It also adds AppRepository extensions that read and write profile values in the
 * repository's preferences or drop the session. The extensions keep no state of their own except
 * one file-wide context slot, which every AppRepository shares.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject
import retrofit2.HttpException
import java.util.Locale

/*
 * What the account tab's screens (profile, corporate, refer, emergency contacts, places) share:
 * their live-data kinds, models, view helpers and the store members the profile reads.
 */

/** A one-shot event that can be cleared again. */
open class EventLiveData<T> : SingleLiveEvent<T>() {
    /**
     * Sets the held value to null, so a later read of value returns null until something new is
     * posted.
     */
    fun reset() {
        value = null
    }
}

/** The corporate traveller profile: one reply, three names. */
typealias UserProfile = TravelerInfo
typealias TravellerInfo = TravelerInfo
typealias Group = PaxGroup
/** An emergency contact's phone is a number with its country, like the user's. */
typealias Phone = User.PhoneFormat
/** The fleet's booking route settings, as the profile shows them. */
typealias RouteInfo = ConfigModels.RouteConfig

/** A company's profile of a traveller; status 0 inactive, 1 in review, 2 active. */
class CorporateInfo(
    val name: String? = null, val status: Int = 0, val assistantEmail: String? = null, val title: String? = null,
    val department: String? = null, val corpDivision: String? = null, val managerName: String? = null,
    val managerEmail: String? = null, val costCentre: String? = null, val corpId: String? = null, val corpPO: String? = null
)

class PassengerInfo(val corporateId: String? = null)

class ContactItem(var phone: Phone? = null, var name: String? = null, var autoAlert: Boolean = false, var _id: String? = null)

/** A callback whose answers are all optional. */
interface ResponseCallback {
    /**
     * Both answers have empty default bodies, so an implementer overrides only the one it needs
     * and the other is ignored.
     */
    fun onSuccess(response: Any?) {}
    fun onError(error: Throwable) {}
}

/** Posted on the bus when the stored user changed. */
class UserInfoChangedEvent

object ValidationUtils {
    @JvmStatic
    fun isValidEmail(email: String): Boolean = EmailValidator.isValid(email)
}

/**
 * Only afterTextChanged forwards, with the whole text as a String. Nothing is returned that could
 * remove the watcher, so it stays on the EditText.
 */
fun EditText.afterTextChanged(action: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    override fun afterTextChanged(s: Editable?) = action(s.toString())
})

/**
 * onConfirm runs only on OK; Cancel has no listener and just dismisses the dialog.
 */
fun FragmentActivity.showConfirmDialog(message: String, onConfirm: () -> Unit) {
    AlertDialog.Builder(this).setMessage(message)
        .setPositiveButton(android.R.string.ok) { _, _ -> onConfirm() }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}

/**
 * long = true picks LENGTH_LONG and false picks LENGTH_SHORT. showErrorMessage below makes the
 * same call.
 */
fun FragmentActivity.showToast(resId: Int, long: Boolean) =
    Toast.makeText(this, resId, if (long) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()

fun FragmentActivity.showErrorMessage(resId: Int, long: Boolean) = showToast(resId, long)

/** Shows the message, then goes on with onDone. */
fun Activity.toast(resId: Int, onDone: () -> Unit) {
    // show() only queues the toast, so onDone runs at once rather than after the toast has gone.
    Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    onDone()
}

/**
 * Gives the same value as AppRepository.fleetId, read through the view model's repository.
 */
fun BaseViewModel.currentFleetId(): String? = repository.getFleetCodeCache()

/**
 * Runs request in this scope; onResponse sees the answer first, then onSuccess; a failure of
 * either goes to onError (an HTTP refusal as the HTTP error it came as).
 */
fun <T> CoroutineScope.call(request: suspend () -> T, onSuccess: (T) -> Unit, onResponse: (T) -> Unit, onError: (Throwable) -> Unit): Job = launch {
    // request and onResponse run inside the try, so an exception from either goes to onError and
    // onSuccess is skipped. onSuccess runs outside it, so an exception it throws is never passed
    // to onError.
    val result = try {
        request().also(onResponse)
    } catch (e: Throwable) {
        // Cancellation is rethrown so that a cancelled scope ends the coroutine quietly instead of
        // reporting an error.
        if (e is CancellationException) throw e
        // An ApiException made by ApiException.from has its HttpException as cause, and onError
        // receives that HttpException; a 404, for example, arrives with code() 404. Any other
        // throwable, including an ApiException without such a cause, is passed on unchanged.
        onError((e as? ApiException)?.cause as? HttpException ?: e)
        return@launch
    }
    onSuccess(result)
}

/**
 * Same as above, with an onResponse that does nothing.
 */
fun <T> CoroutineScope.call(request: suspend () -> T, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit): Job =
    call(request, onSuccess, {}, onError)

// ---------------------------------------------------------------- store members of the profile

private const val SOCIAL_ACCOUNTS = "socialAccounts"
private const val TIP = "fleetTip"
/**
 * There is one slot for the whole process, not one per repository: every AppRepository reads and
 * writes this same value.
 */
private var repositoryContext: Context? = null

fun AppRepository.getFleetIdValue(): String? = getFleetCodeCache()

/**
 * Reading goes to getFleetCodeCache and writing goes to setFleetId. getFleetIdValue above returns
 * the same as a read of this property.
 */
var AppRepository.fleetId: String?
    get() = getFleetCodeCache()
    set(value) = setFleetId(value)

/** The context the repository last worked for (the profile hands it over on logout). */
var AppRepository.context: Context?
    get() = repositoryContext
    set(value) {
        repositoryContext = value
    }

/**
 * Never null: without a stored route config, a default RouteConfig is returned.
 */
fun AppRepository.getRouteInfo(): RouteInfo = getRouteConfig() ?: ConfigModels.RouteConfig()

fun AppRepository.getSocialAccounts(): ArrayList<User.SocialAccount>? =
    localDataSource.prefs.getString(SOCIAL_ACCOUNTS, null)?.let {
        // The TypeToken keeps the element type that erasure would lose, so Gson builds
        // SocialAccount objects rather than maps. A missing key gives null. A stored string that
        // is not JSON of this shape makes fromJson throw.
        Gson().fromJson<ArrayList<User.SocialAccount>>(it, object : TypeToken<ArrayList<User.SocialAccount>>() {}.type)
    }

/**
 * The JSON is stored as given, without parsing. apply() writes to disk in the background, but
 * reads made right after already see the new value.
 */
fun AppRepository.saveSocialAccounts(json: String) = localDataSource.prefs.edit().putString(SOCIAL_ACCOUNTS, json).apply()

/**
 * Returns false both when nothing is stored and when the stored list is empty.
 */
fun AppRepository.isSocialLinked(): Boolean = !getSocialAccounts().isNullOrEmpty()

fun AppRepository.getPaymentMethods(): ConfigModels.PaymentMethods = ConfigModels.PaymentMethods(getTripOptions())

/** The rides this passenger completed, as the last receipt count kept it. */
fun AppRepository.getRideCount(): Int = localDataSource.prefs.getInt("rideCount", 0)

fun AppRepository.saveTip(tip: Int) = localDataSource.prefs.edit().putInt(TIP, tip).apply()

/**
 * Returns 0 when no tip has been saved.
 */
fun AppRepository.getTip(): Int = localDataSource.prefs.getInt(TIP, 0)

/** The server no longer knows this passenger: the local sign-in goes. */
fun AppRepository.clearLocalSessionOnNotFound() {
    // Clears the session first, then the stored user; the remote session is left untouched here.
    clearSession()
    clearUserInfo()
}

/** Signed out: the stored user, its tokens and the socket's session go; the next start shows the sign-in screen. */
fun AppRepository.clearLocalSession() {
    // Clears local data first, using the same steps as the not-found case, then the remote
    // session.
    clearLocalSessionOnNotFound()
    clearRemoteSession()
}

/** What this run keeps for the session is dropped (a new fleet's session follows). */
fun AppRepository.resetState() = clearRemoteSession()

/** Logs in again with userLogin (the user's login for the new fleet) and tells callback how it went. */
fun AppRepository.updateSessionOnServer(userLogin: JSONObject, callback: ResponseCallback) = login(userLogin, object : RequestCallbacks.Listener {
    // A login success passes its JSON to onSuccess, and a failure passes its ApiException to
    // onError.
    override fun onLoginSuccess(response: JSONObject) = callback.onSuccess(response)
    override fun onLoginFailure(error: ApiException) = callback.onError(error)
})
typealias FareConfig = ConfigModels.Fare
