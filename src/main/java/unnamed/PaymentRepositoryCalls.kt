/*
 * Gives the repository the calls the after-trip screens use: suspend wrappers forwarding to
 * remoteDataSource, and state kept in localDataSource.prefs. fetchTicketDetail records the fetched
 * booking id under one key. The receipt checks (pending, paid, completed, card mask) read the
 * stored receipt for that id. They therefore follow the ticket fetched last, and answer false or
 * null before any fetch.
 */
package unnamed

import com.google.gson.Gson
import org.json.JSONObject

/*
 * The repository as the after-trip screens (PaymentCompletedViewModel and its screens) call it. The
 * suspend calls forward to RemoteDataSource (Kotlin cannot call AppRepository's compiled-form suspend
 * methods); the rest are the local state these screens keep, which had no member yet.
 */

/** The fleet of the signed-in passenger. */
fun AppRepository.getFleetId(): String = getUserInfo()?.fleetId.orEmpty()

/**
 * Both values are null when no user info is stored.
 */
fun AppRepository.getUserData(): Map<String, Any?> = mapOf("userId" to getUserInfo()?.userId, "fleetId" to getUserInfo()?.fleetId)

/**
 * The unchecked cast only retypes the map for the remote call; any null values in query are passed
 * along as they are.
 */
@Suppress("UNCHECKED_CAST")
suspend fun AppRepository.fetchTicketDetail(query: HashMap<String, Any?>): TicketDetailResponse =
    remoteDataSource.getTicketDetailFromServer(query as HashMap<String, Any>).also { ticket ->
        ticket.response?.bookId?.let { localDataSource.prefs.edit().putString(CURRENT_TICKET, it).apply() }
    }

suspend fun AppRepository.changePaymentMethod(body: JSONObject): ApiResult<Void> = remoteDataSource.changePaymentMethod(body)
suspend fun AppRepository.fetchCards(query: JSONObject): CardListResponse = remoteDataSource.getListCard(query)
suspend fun AppRepository.fetchContacts(): ContactsResponse = remoteDataSource.getContacts()
suspend fun AppRepository.postSms(query: HashMap<String, Any>): Any = remoteDataSource.sendSms(query)
suspend fun AppRepository.postRating(query: HashMap<String, Any>): RatingResponse = remoteDataSource.rating(query)
suspend fun AppRepository.postSos(body: JSONObject): Any = remoteDataSource.sos(body)
suspend fun AppRepository.payOutstanding(query: HashMap<String, Any>): PayOutstandingResponse = remoteDataSource.payOutStandingReceipt(query)
suspend fun AppRepository.fetchOutstandingReceipts(query: HashMap<String, Any>): PaymentPendingModels =
    remoteDataSource.getListOutstandingReceipt(query)

@Suppress("UNCHECKED_CAST")
suspend fun AppRepository.skipRating(query: HashMap<String, Any?>): ApiResult<Void> = remoteDataSource.skipRate(query as HashMap<String, Any>)

/**
 * Preference keys for the current ticket id, the rating reminder flag and the call-centre
 * settings.
 */
private const val CURRENT_TICKET = "paymentTicketBookId"
private const val RATING_CLOSED = "ratingClosed"
private const val CALL_CENTER = "callCenterSettings"

/** The receipt of the ticket fetched last (the trip being paid). */
private fun AppRepository.currentReceipt(): BookingAddress? =
    localDataSource.prefs.getString(CURRENT_TICKET, null)?.let { getBookReceipt(it) }

/**
 * True for status "pending" or "partial"; a missing receipt or status gives false.
 */
fun AppRepository.isPaymentPending(): Boolean = currentReceipt()?.paymentStatus.let { it == "pending" || it == "partial" }
fun AppRepository.isTripPaid(): Boolean = currentReceipt()?.paymentStatus == "paid"
fun AppRepository.isRideCompleted(): Boolean = currentReceipt()?.completedTime != null
fun AppRepository.getCardNumber(): String? = currentReceipt()?.cardMask
fun AppRepository.getCardHolder(): String = getUserName()

/** Whether the rating reminder was closed. */
fun AppRepository.setRatingClosed(closed: Boolean) {
    localDataSource.prefs.edit().putBoolean(RATING_CLOSED, closed).apply()
}

fun AppRepository.removeBook(bookId: String) {
    // An unknown id does nothing.
    getBookById(bookId)?.let { deleteBook(it) }
}

/** The payment type (1 cash, 2 card, 13 wallet) and card the passenger chose for a booking, kept until the backend answers. */
fun AppRepository.setBookPayment(bookId: String, paymentType: Int, cardMask: String?, cardType: String?) {
    // Stored as JSON text under one key per booking, so a second call for the same booking
    // replaces the first. JSONObject.put with a null value removes the key, so a null mask or type
    // is left out.
    localDataSource.prefs.edit().putString("bookPayment.$bookId", JSONObject().put("paymentType", paymentType)
        .put("cardMask", cardMask).put("cardType", cardType).toString()).apply()
}

/** The fleet's call-centre flags (paxCallCC, the passenger's VoIP and mobile options, the SIP number). */
class CallCenterSettings(val paxCallCC: Boolean? = null, val sipCC: String? = null, val passenger: Passenger? = null) {
    class Passenger(val callCCVoip: Boolean? = null, val callCCMobile: Boolean? = null)
}

/**
 * Gives null when nothing was saved; saveConfigSettings writes the same Gson form this reads back.
 */
fun AppRepository.getConfigSettings(): CallCenterSettings? =
    localDataSource.prefs.getString(CALL_CENTER, null)?.let { Gson().fromJson(it, CallCenterSettings::class.java) }

fun AppRepository.saveConfigSettings(settings: CallCenterSettings) {
    localDataSource.prefs.edit().putString(CALL_CENTER, Gson().toJson(settings)).apply()
}
