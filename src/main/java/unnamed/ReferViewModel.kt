/*
 * Holds the page state the refer screen observes and reads the referral info and the referral
 * setting from the repository.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import javax.inject.Inject

/** The refer-a-friend screen: the referral this user came by, and which page shows (0 active, 1 inactive). */
class ReferViewModel @Inject constructor() : BaseViewModel() {
    /**
     * No value until showInactive or navigateBack sets 1 or 0.
     */
    private val state = MutableLiveData<Int>()

    /**
     * May be null.
     */
    fun getReferralInfo(): User.RefereeInfo? = repository.getRefereeInfo()

    fun getStateLiveData(): LiveData<Int> = state

    /** The fleet runs a referral programme. */
    fun isReferralAvailable(): Boolean = repository.isReferralEnabled()

    fun showInactive() {
        state.value = 1
    }

    /** Back from the inactive page goes to the active one. */
    fun navigateBack() {
        state.value = 0
    }
}
