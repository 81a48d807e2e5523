/*
 * Sends campaignId with action "open" through the repository in the view model's scope; both
 * result handlers are empty, so nothing reacts to the outcome.
 */
package unnamed

import androidx.lifecycle.viewModelScope

/** Tells the backend that a campaign's notification was opened; a failure is not shown (nothing waits for it). */
object CampaignTracking {
    @JvmStatic
    fun track(viewModel: BaseViewModel, campaignId: String) {
        val queries = hashMapOf<String, Any>("campaignId" to campaignId, "action" to "open")
        viewModel.launchRequest(viewModel.viewModelScope, { viewModel.repository().trackNotify(queries) }, {}, {})
    }
}
