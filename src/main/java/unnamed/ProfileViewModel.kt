/*
 * Backs a passenger profile screen: most actions show loading, run a repository request through
 * viewModelScope.call, then hide loading and publish the result on an EventLiveData field or a
 * returned LiveData. Failures usually show a generic error, and some also reset their event.
 * Session data, fleet id, social accounts and tip live in the repository, which these methods read
 * and update after successful calls. switchProvider must capture the old fleet id before storing
 * the new one, and updateSession then builds the login for the new fleet.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.messaging.FirebaseMessaging
import com.google.gson.Gson
import javax.inject.Inject
import org.json.JSONObject
import retrofit2.HttpException

class ProfileViewModel @Inject constructor() : BaseViewModel() {
    /**
     * Getters query the repository on each access, so they reflect changes made by logout,
     * switchProvider or updateTipToServer.
     */
    val session get() = repository.getUserInfo()

    val fleetId get() = repository.getFleetIdValue()
    val fleetIdEvent = EventLiveData<String>()

    /**
     * Signalled with null once logout succeeds and the local session is cleared.
     */
    val voidEvent = EventLiveData<Void>()

    /**
     * Carries the tip the server just accepted; reset when the update fails.
     */
    val fleetTipEvent = EventLiveData<Int>()

    /**
     * Only ever set to 404, when the traveller lookup returns not found.
     */
    val errorCode = EventLiveData<Int>()

    // Receives the return code of a rejected provider switch
    val switchProviderCode = EventLiveData<Int>()

    val savedInfo = EventLiveData<TravellerInfo>()

    // The company a new corporate profile is added to
    val companyInfo = EventLiveData<BookingInfo>()

    val loadingState = EventLiveData<Boolean>()

    val fleetList = EventLiveData<List<Group>>()

    val routeInfo: RouteInfo get() = repository.getRouteInfo()

    val isSocialLinked: Boolean get() = repository.isSocialLinked()
    val isPaymentEnabled: Boolean get() = repository.isPaymentEnabled()
    val paymentMethods: ConfigModels.PaymentMethods get() = repository.getPaymentMethods()
    val totalRideCount: Int get() = repository.getRideCount()

    fun getGroupByAppId() {
        showLoading()
        viewModelScope.call(
            { repository.getPaxGroups() },
            { response ->
                hideLoading()
                fleetList.value = response
            }
        ) {
            showError()
            // Reset on failure so observers do not keep a stale fleet list.
            fleetList.reset()
        }
    }

    fun getTravellerInfo() {
        showLoading()
        viewModelScope.call(
            { repository.getTravelerInfo() },
            { response ->
                hideLoading()
                savedInfo.value = response
            },
            { traveller ->
                // A passenger with no corporate profile keeps none (as a removed one: no id, status 0).
                repository.setCorporateId(
                    traveller.passengerInfo?.corporateId.orEmpty(),
                    traveller.corporateInfo?.status ?: 0
                )
            },
            { t ->
                hideLoading()
                // A 404 also clears the local session; any other HTTP status or non-HTTP error
                // only shows the generic error.
                if (t is HttpException) {
                    if (t.code() == 404) {
                        errorCode.value = 404
                        repository.clearLocalSessionOnNotFound()
                    } else
                        showError()
                } else showError()
            }
        )
    }

    /** The company the passenger may add a corporate profile to. */
    fun checkCompanyAvailable() {
        // Sends an empty map as the request body.
        viewModelScope.call({ repository.checkCompanyAvailable(HashMap()) }, { companyInfo.value = it }) { showError() }
    }

    /**
     * Emits 1 after a successful link and -1 when the server reports EXISTED_ACCOUNT. Any other
     * return code emits nothing.
     */
    fun linkToSocial(token: String, userId: String?, provider: String): LiveData<Int> =
        liveData {
            try {
                val hashMap = HashMap<String, Any>()
                hashMap["accessToken"] = token
                hashMap["provider"] = provider
                showLoading()
                val response = repository.linkToSocial(hashMap)
                hideLoading()
                // Only on success is the social account appended to the cached list. For example,
                // a cache of two accounts is saved as three, serialized with Gson.
                if (response.returnCode == "SUCCESS") {
                    val account = User.SocialAccount()
                    account.userId = userId
                    account.provider = provider
                    val list = repository.getSocialAccounts() ?: ArrayList()
                    list.add(account)
                    repository.saveSocialAccounts(Gson().toJson(list))
                    emit(1)
                }
            } catch (e: Throwable) {
                // Needed here because an exception thrown by the request skips the hideLoading
                // call above.
                hideLoading()
                when {
                    (e is ApiException && e.code == "EXISTED_ACCOUNT") -> {
                        emit(-1)
                    }
                    else -> showError()
                }
            }
        }

    fun logout(context: Context) {
        showLoading()
        val queries = JSONObject()
        viewModelScope.call(
            { repository.logout(queries) },
            {
                hideLoading()
                repository.clearLocalSession()
                voidEvent.value = null
            },
            {
                // The topic name is the current fleet id plus a fixed suffix. Both listeners are
                // empty, so the outcome of the unsubscribe is ignored.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(currentFleetId() + "_inbox_p")
                    .addOnCompleteListener { }
                    .addOnFailureListener { }
                repository.context = context
            },
            {
                showError()
            }
        )
    }

    fun updateSession(context: Context, newFleetId: String) {
        // Returns silently when there is no user info or no login can be built for the new fleet.
        val userLogin = repository.getUserInfo()?.getUserLogin(context, newFleetId) ?: return
        repository.resetState()
        repository.updateSessionOnServer(userLogin, object : ResponseCallback {})
    }

    fun switchProvider(context: Context, newFleetId: String) {
        showLoading()
        val queries = repository.getUserInfo()
            ?.getUserLogin(context, newFleetId) ?: return hideLoading()
        // Must read the old fleet id here, before a successful switch overwrites
        // repository.fleetId.
        queries.put("switchFrom", currentFleetId())
        viewModelScope.call(
            { repository.switchProvider(queries) },
            { response ->
                hideLoading()
                // Return code 1 means accepted. The new fleet id is stored before updateSession so
                // the session refresh targets it. Any other code is passed to switchProviderCode.
                if (response.returnCode == 1) {
                    repository.fleetId = newFleetId
                    updateSession(context, newFleetId)
                } else {
                    switchProviderCode.value = response.returnCode
                }
            }
        ) {
            showError()
        }
    }

    fun unLinkedFaceBook(social: User.SocialAccount?): LiveData<Int> = liveData {
        try {
            val hashMap = HashMap<String, Any>()
            // A null account sends empty provider and user id values.
            hashMap["provider"] = social?.provider ?: ""
            hashMap["socialUserId"] = social?.userId ?: ""
            showLoading()
            val response = repository.unlinkSocial(hashMap)
            hideLoading()
            if (response.returnCode == "SUCCESS") {
                val list = repository.getSocialAccounts() ?: ArrayList()
                // Removes the matching cached entry by equality before the list is saved back as
                // JSON.
                list.remove(social)
                repository.saveSocialAccounts(Gson().toJson(list))
                emit(1)
            }
        } catch (e: Throwable) {
            hideLoading()
            // Maps NOT_SUPPORT_UNLINK to -1 and INVALID_ACCOUNT to -2. Other failures show the
            // generic error without emitting.
            when ((e as? ApiException)?.code) {
                "NOT_SUPPORT_UNLINK" ->
                    emit(-1)
                "INVALID_ACCOUNT" -> emit(-2)
                else -> showError()
            }
        }
    }

    fun updateTipToServer(tip: Int) {
        showLoading()
        val queries = HashMap<String, Any>()
        queries["tips"] = tip
        viewModelScope.call(
            { repository.updateTipToServer(queries) },
            { _ ->
                hideLoading()
                // The tip is stored locally only after the server accepts it.
                repository.saveTip(tip)
                fleetTipEvent.value = tip
            }
        ) {
            showError()
            fleetTipEvent.reset()
        }
    }
}
