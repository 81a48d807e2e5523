/*
 * Sends payment requests for a booking through the view model's repository and reports the
 * outcomes to the View interface. selectPaymentCard sets paymentType and card, which pay then
 * sends. An answer with a url goes to onUrl. Code 200 saves the receipt and goes to onPaid.
 * Anything else goes to onPaymentFailed, and a request error reports its ApiException status or 0.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import org.json.JSONObject
import java.util.TimeZone

/**
 * Pays finished bookings for the payment sheet and the pending-payments list: the method chosen for
 * the booking (1 cash, 2 card, 13 wallet), the payment with its outcome, the note for the driver and
 * the passenger's unpaid bookings. Requests run in the view model's scope and show its loading.
 */
class PaymentPresenter(private val viewModel: PaymentCompletedViewModel, private val bookId: String?, private val view: View) {

    interface View {
        fun onPaid(receipt: BookingAddress?)
        /** 519: the wallet does not cover the fare; any other code: the payment failed and may be retried. */
        fun onPaymentFailed(returnCode: Int)
        fun onOutstanding(models: PaymentPendingModels)
        fun onUrl(url: String)
    }

    var paymentType: Int = CASH
        private set
    var card: PaymentCard? = null
        private set

    /** The zone bookings are shown in when they carry none of their own. */
    fun timeZone(): String? = TimeZone.getDefault().id

    /** The method the passenger picked: the booking changes to it over the socket. */
    fun selectPaymentCard(card: PaymentCard) {
        paymentType = typeOf(card)
        // card is kept only for a card choice. Picking cash or the wallet clears it, so a later
        // pay adds no localToken.
        this.card = card.takeIf { paymentType == CARD }
        bookId?.let { viewModel.emitChangePaymentMethod(it, paymentType, this.card, false) }
    }

    /** Shows the method the backend has for the booking. */
    fun useTicketMethod(receipt: BookingAddress) {
        // Codes other than 1, 2 and 13 keep the current choice; for example, a receipt with
        // paymentType 5 leaves the previous type shown.
        if (receipt.paymentType in listOf(CASH, CARD, WALLET)) paymentType = receipt.paymentType
    }

    /** Pays the booking of this sheet; retry says it follows a failed attempt. */
    fun proceed(context: Context, retry: Boolean) {
        // Without a booking id, nothing is sent and no loading shows.
        pay(bookId ?: return, retry)
    }

    /** Pays one unpaid booking of the list with the default method of the passenger (no method is sent: the backend's). */
    fun payOutstanding(bookId: String) = pay(bookId, false, null)

    private fun pay(bookId: String, retry: Boolean, paymentType: Int? = this.paymentType) {
        val query = hashMapOf<String, Any>("bookId" to bookId, "fleetId" to viewModel.repository.getFleetId(), "retry" to retry)
        // A null type leaves the key out, so payOutstanding sends only bookId, fleetId, retry and
        // the token of a card still held.
        paymentType?.let { query["paymentType"] = it }
        card?.localToken?.let { query["localToken"] = it }
        viewModel.showLoading()
        ViewUtils.request(viewModel.viewModelScope, { viewModel.repository.payOutstanding(query) }, { result ->
            viewModel.hideLoading()
            when {
                // A url takes precedence over the return code: an answer with a url opens it and
                // does not save the receipt.
                result.url != null -> view.onUrl(result.url)
                result.returnCode == 200 -> {
                    result.response?.let { viewModel.repository.saveReceipt(it) }
                    view.onPaid(result.response)
                }
                else -> view.onPaymentFailed(result.returnCode)
            }
        }, onError = {
            viewModel.hideLoading()
            view.onPaymentFailed((it as? ApiException)?.status ?: 0)
        })
    }

    /** Loads the ticket again (after a top-up the wallet may now cover it). */
    fun refresh() {
        bookId?.let { viewModel.getTicketDetailFromServer(it) }
    }

    /** Sends the note for the driver with the booking; an empty note sends nothing. */
    fun submitNote(note: String) {
        val id = bookId ?: return
        // A note that is only whitespace is neither saved nor sent. The local copy is written
        // before the request starts.
        if (note.isBlank()) return
        viewModel.repository.localDataSource.saveBookingNote(id, note)
        ViewUtils.request(viewModel.viewModelScope, {
            viewModel.repository.remoteDataSource.editNoteBooking(JSONObject().put("bookId", id).put("note", note))
        })
    }

    /** The passenger's unpaid bookings. */
    fun loadOutstanding() {
        val query = hashMapOf<String, Any>("fleetId" to viewModel.repository.getFleetId())
        viewModel.repository.getUserInfo()?.userId?.let { query["userId"] = it }
        ViewUtils.request(viewModel.viewModelScope, { viewModel.repository.fetchOutstandingReceipts(query) }, { view.onOutstanding(it) })
    }

    companion object {
        const val CASH = 1
        const val CARD = 2
        const val WALLET = 13

        fun typeOf(card: PaymentCard): Int = when (card.type) {
            "cash" -> CASH
            "wallet" -> WALLET
            else -> CARD
        }
    }
}
