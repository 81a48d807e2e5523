/*
 * Sends corporate details through the repository inside viewModelScope and shows a loading state
 * during each call. Results come out through two LiveData: the updated profile after saving, or an
 * Int result code.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/**
 * The corporate profile: saving registers the traveller's details with the company (the server
 * answers 409 when another traveller holds that corporate id: result 1), removing leaves it (result 0).
 */
class CorporateViewModel @Inject constructor() : BaseViewModel() {
    private val updated = MutableLiveData<UserProfile>()
    private val result = MutableLiveData<Int>()

    fun corporateUpdated(): LiveData<UserProfile> = updated

    fun resultCode(): LiveData<Int> = result

    /** The company asks for the advanced details (manager, cost centre, ids): a corporate account is kept. */
    fun hasAdvanceInfo(): Boolean = !repository.getCorporateId().isNullOrEmpty()

    fun updateCorporate(params: HashMap<String, Any>) {
        showLoading()
        // On success, the profile from registerTraveler is posted to corporateUpdated.
        launchRequest(viewModelScope, { repository.registerTraveler(params) }, {
            hideLoading()
            updated.value = it
        }) {
            hideLoading()
            // Only HTTP status 409 from an ApiException becomes result 1; any other failure goes
            // to handleRequestError.
            if (it is ApiException && it.status == 409) result.value = 1 else handleRequestError(it)
        }
    }

    fun removeCorporate(params: HashMap<String, Any>) {
        showLoading()
        launchRequest(viewModelScope, { repository.removeCorporateInfo(params) }, {
            hideLoading()
            // The stored corporate id is cleared first, so hasAdvanceInfo returns false once
            // result 0 is posted.
            repository.setCorporateId("", 0)
            result.value = 0
        }) {
            handleRequestError(it)
        }
    }
}
