/*
 * Extends the home view model with card and inbox requests. Each request runs through
 * launchRequest in viewModelScope with a success callback. Every card call builds its body from
 * the same fleetId and userId pair. Setting the default card or removing one reloads the list
 * through fetchCards, which saves the answer in the repository before publishing it to cards.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import org.json.JSONArray
import org.json.JSONObject

// The payment and inbox screens' loads on the home view model: the saved cards (kept in the store
// as the server sends them), the default card, removing a card, and the inbox messages.

private fun HomeViewModel.owner(): JSONObject = JSONObject().put("fleetId", fleetId()).put("userId", repository.getUserId())

/** The signed-in user's cards from the server; the store keeps them and cards shows them. */
fun HomeViewModel.fetchCards() {
    showLoading()
    launchRequest(viewModelScope, { repository.getListCard(owner()) }, { response ->
        hideLoading()
        repository.saveCardResponse(response)
        cards.value = response
    })
}

/** The card becomes the one used by default (socket "setCardDefault"); the list then reloads. */
fun HomeViewModel.setDefaultCard(card: PaymentCard) {
    launchRequest(viewModelScope, { repository.setCardDefault(owner().put("localToken", card.localToken)) }, { fetchCards() })
}

/** The card is removed on the server (socket "deleteListCreditToken"); the list then reloads. */
fun HomeViewModel.removeCard(card: PaymentCard) {
    launchRequest(viewModelScope, {
        repository.deleteListCreditToken(owner().put("localTokens", JSONArray().put(card.localToken)))
    }, { fetchCards() })
}

/** The first page of the inbox into inbox. */
fun HomeViewModel.loadInbox() {
    showLoading()
    // Only page 0, with at most 50 messages, is requested; a null response.list shows an empty
    // inbox.
    val queries = hashMapOf<String, Any>("userId" to repository.getUserId().orEmpty(), "page" to 0, "size" to 50)
    launchRequest(viewModelScope, { repository.getListInbox(queries) }, { response ->
        hideLoading()
        inbox.value = response.list.orEmpty()
    })
}
