/*
 * Backs one booking's detail screens: it reads and writes bookings through repository, sends tip,
 * note, cancel, destination and transport changes to the server through launchRequest, and exposes
 * the answers as LiveData or SingleLiveEvent values. Requests that need another screen are posted
 * on actions as an Action and booking id pair. Cancelling takes two steps: getCancelAmountForBook
 * posts the fee on cancelAmount, and only confirmCancel deletes the booking locally and posts a
 * BookUpdateEvent with updateStatus -1. Answers other screens care about go out on the otto Bus.
 * lastBookId, set by getBookById, is what the call, chat and track-link requests use.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.squareup.otto.Bus
import org.json.JSONObject
import javax.inject.Inject

/**
 * A booking after it is made: its rows come from the store, its changes (tip, note, cancel) go to
 * the server. What needs another screen (add services, a destination, the note, a call, the chat,
 * the share link, the cancel confirmation) is handed to the host as an event.
 * BookTransportViewModel is the same view model under its other name.
 */
open class BookDetailViewModel @Inject constructor(private val bus: Bus) : BaseViewModel() {

    /** A request of the booking's screens that the host activity carries out. */
    enum class Action { ADD_SERVICES, EDIT_DESTINATION, EDIT_EXTRA_DESTINATION, EDIT_NOTE, CALL_DRIVER, CHAT, TRACK }

    /**
     * Filled by updateTip and observed by the transport sheet, which updates the tip label and
     * fare from it.
     */
    private val tipResult = SingleLiveEvent<EtaResult?>()
    /**
     * Filled by getDriverInfoForUser and read back by getPhone.
     */
    private val driverInfo = MutableLiveData<DriverInfo?>()
    private val routeResult = MutableLiveData<TripDurationInfo?>()
    /**
     * Starts false; only setNoteEnabled changes it.
     */
    private val noteEnabled = MutableLiveData(false)
    /** The delivery detail's sheet state: 1 once its rows are bound (the bottom bar shows, the package sheet folds). */
    private val sheetState = MutableLiveData<Int>()
    /**
     * Returned as MutableLiveData, so callers can set it directly as well as through
     * setSheetState.
     */
    fun getSheetState(): MutableLiveData<Int> = sheetState
    fun setSheetState(state: Int) { sheetState.value = state }

    /** Host requests: the action and the booking it is for. */
    val actions = SingleLiveEvent<Pair<Action, String>>()

    /** The cancel fee of a booking the rider asked to cancel: the host confirms it, then confirmCancel. */
    val cancelAmount = SingleLiveEvent<Pair<String, CancelAmount>>()

    /** The booking's share link (trackDriver, getLinkTrackForBook). */
    val trackLink = SingleLiveEvent<String>()

    /**
     * Set only when getBookById finds a booking; callDriver, chatWithDriver and
     * getLinkTrackForBook do nothing while it is null.
     */
    private var lastBookId: String? = null

    /**
     * Falls back to a default Booking config when the repository has none, so the flags below read
     * that default instead of failing.
     */
    private val policy: ConfigModels.Booking get() = repository.bookingPolicy ?: ConfigModels.Booking()

    /**
     * also runs only for a non-null booking, so an unknown id leaves lastBookId as it was.
     */
    fun getBookById(bookId: String): Book? = repository.getBookById(bookId)?.also { lastBookId = bookId }

    fun setBook(book: Book) = repository.saveBook(book)

    fun getTipResult(): SingleLiveEvent<EtaResult?> = tipResult
    fun getDriverInfo(): LiveData<DriverInfo?> = driverInfo
    fun getRouteResult(): LiveData<TripDurationInfo?> = routeResult
    fun getNoteEnabled(): LiveData<Boolean> = noteEnabled

    /** The new tip (percent) to the server; tipResult gets the new fare, or null when it failed. */
    fun updateTip(bookId: String, tip: Int) {
        // launchRequest receives the request, a success handler and a failure handler; the tip
        // goes into the map as an Int.
        launchRequest(viewModelScope, {
            repository.updateTipBook(hashMapOf<String, Any>("bookId" to bookId, "tip" to tip))
        }, { tipResult.value = it }, { tipResult.value = null })
    }

    /**
     * No failure handler is passed, so a failed fetch leaves driverInfo as it was; a null
     * driverUserId leaves userId out of the body, since JSONObject.put with a null value removes
     * the key.
     */
    fun getDriverInfoForUser(driverUserId: String?) {
        launchRequest(viewModelScope, {
            repository.getDriverInfo(JSONObject().put("userId", driverUserId))
        }, { driverInfo.value = it })
    }

    /** Asks the server what cancelling costs now; the host shows it to confirm. */
    fun getCancelAmountForBook(fleetId: String?, bookId: String) {
        showLoading()
        launchRequest(viewModelScope, {
            repository.getCancelAmount(JSONObject().put("fleetId", fleetId).put("bookId", bookId))
        }, {
            hideLoading()
            // The fee is paired with the booking id so the host can pass the id back to
            // confirmCancel.
            cancelAmount.value = bookId to it
        })
    }

    /**
     * Does not cancel; it only asks for the fee, exactly like getCancelAmountForBook.
     */
    fun cancelBook(fleetId: String?, bookId: String) = getCancelAmountForBook(fleetId, bookId)

    /** Cancels the booking; once the server agrees it is gone from the store and its screens close. */
    fun confirmCancel(fleetId: String?, bookId: String) {
        showLoading()
        launchRequest(viewModelScope, {
            repository.cancel(JSONObject().put("fleetId", fleetId).put("bookId", bookId))
        }, {
            hideLoading()
            // When the booking is already gone from the store, a new Book carrying only the id is
            // used so the event still names it.
            val book = repository.getBookById(bookId) ?: Book().apply { this.bookId = bookId }
            repository.deleteBook(book)
            // updateStatus -1 marks the event as a removal; BookTransportSheet skips such events
            // instead of rebinding a deleted booking.
            book.updateStatus = -1
            bus.post(BookUpdateEvent(book))
        })
    }

    /** The note to the server; the answer reaches the screens as a NoteEvent on the bus. */
    fun saveNote(bookId: String, note: String) {
        launchRequest(viewModelScope, {
            repository.editNoteBooking(JSONObject().put("bookId", bookId).put("note", note))
        }, { event ->
            repository.getBookById(bookId)?.let { it.note = event.note; repository.saveBook(it) }
            // The store keeps the note from the server's answer rather than the argument; the
            // event is posted even when the booking is not in the store.
            bus.post(event)
        })
    }

    private val bookingResult = MutableLiveData<BookInfoResponse?>()
    private val errorCode = SingleLiveEvent<String>()

    fun getBookingResult(): LiveData<BookInfoResponse?> = bookingResult
    fun getErrorCode(): LiveData<String> = errorCode

    /**
     * A destination picked for the booking (extra: its first extra destination) to the server;
     * once it agrees, to the store, and the screens rebind through a BookUpdateEvent and hear its answer as a DestinationEvent.
     */
    fun changeDestination(bookId: String, destination: Place, extra: Boolean) {
        // The body is built once and is the same for both endpoints; extra only picks which one is
        // called.
        val body = JSONObject().put("bookId", bookId).put("destination", placeJson(destination))
        launchRequest(viewModelScope, {
            if (extra) repository.updateExtraDestinationPsg(body) else repository.updateDestinationPsg(body)
        }, {
            // A booking missing from the store skips the store update and both events.
            val book = repository.getBookById(bookId) ?: return@launchRequest
            // Only the first extra destination is replaced and the rest kept, e.g. [A, B, C] with
            // D gives [D, B, C]; a null or empty list gives [D].
            if (extra) book.extraDestinations = listOf(destination) + book.extraDestinations.orEmpty().drop(1)
            else book.destination = destination
            repository.saveBook(book)
            bus.post(BookUpdateEvent(book))
            // The answer may be null; only a non-null one is posted.
            it?.let(bus::post)
        })
    }

    /** A transport booking's note, places or services (null: unchanged); bookingResult gets the booking as it is now. */
    fun updateIntercityBooking(bookId: String, note: String?, pickup: Place?, destination: Place?, services: List<AddService>?) {
        // Only non-null arguments are added, so the body holds just the fields being changed;
        // services are sent as their _id values.
        val body = JSONObject().put("bookId", bookId)
        note?.let { body.put("note", it) }
        pickup?.let { body.put("pickup", placeJson(it)) }
        destination?.let { body.put("destination", placeJson(it)) }
        services?.let { list -> body.put("services", org.json.JSONArray(list.map { it._id })) }
        showLoading()
        launchRequest(viewModelScope, { repository.updateIntercityBooking(body) }, { response ->
            hideLoading()
            // The returned info, when present, is saved before observers see the response.
            response.info?.let { repository.saveBook(it) }
            bookingResult.value = response
        }, { error ->
            hideLoading()
            // Failures that are not an ApiException post an empty code, so observers still get a
            // value.
            errorCode.value = (error as? ApiException)?.code ?: ""
        })
    }

    /**
     * A null address or timezone is left out of the JSON, as JSONObject.put drops null values.
     */
    private fun placeJson(place: Place) =
        JSONObject().put("address", place.address).put("lat", place.lat).put("lng", place.lng).put("timezone", place.timezone)

    fun getLinkTrackForBook() {
        // Does nothing until getBookById has found a booking.
        val bookId = lastBookId ?: return
        // A response without a url leaves trackLink untouched.
        launchRequest(viewModelScope, {
            repository.trackUrl(bookId)
        }, { response -> response.url?.let { trackLink.value = it } })
    }

    /**
     * Same request as getLinkTrackForBook.
     */
    fun trackDriver() = getLinkTrackForBook()

    fun showAddServices(bookId: String) = act(Action.ADD_SERVICES, bookId)
    fun editDestination(bookId: String) = act(Action.EDIT_DESTINATION, bookId)
    fun editExtraDestination(bookId: String) = act(Action.EDIT_EXTRA_DESTINATION, bookId)
    fun editNote(bookId: String) = act(Action.EDIT_NOTE, bookId)
    /**
     * Returns null and posts nothing when no booking has been looked up yet.
     */
    fun callDriver() = lastBookId?.let { act(Action.CALL_DRIVER, it) }
    fun chatWithDriver() = lastBookId?.let { act(Action.CHAT, it) }

    fun setNoteEnabled(enabled: Boolean) {
        noteEnabled.value = enabled
    }

    /**
     * Each call replaces the event's value with the new pair.
     */
    private fun act(action: Action, bookId: String) {
        actions.value = action to bookId
    }

    /**
     * A new ImageLoader is built on every read, with an empty base when serverUrl is not set.
     */
    val imageLoader: ImageLoader get() = ImageLoader(repository.serverUrl ?: "")
    val baseUrl: String get() = imageLoader.baseUrl
    fun getImageServer(): String = baseUrl
    /** The fetched driver's phone as the transport sheet reads it (an empty entry when none came). */
    fun getPhone(): ArrayList<String> = arrayListOf(driverInfo.value?.phone ?: "")
    /** The fleet's number a status-5 booking calls instead of the driver. */
    fun getPaymentCc(): String = policy.paymentCc ?: ""

    /**
     * These flags read policy on every access, so they follow the repository's current config.
     */
    val isTipActive: Boolean get() = policy.tipActive
    /** The fleet offers a booking's share (track) link. */
    val isTrackLinkEnabled: Boolean get() = policy.trackLink
    fun isShowCompanyName(): Boolean = policy.showCompany
    val isCallDriverVoipEnabled: Boolean get() = policy.callDriverVoip
    val isCallDriverMobileEnabled: Boolean get() = policy.callDriverMobile
    val isCustomizeWallet: Boolean get() = policy.customizeWallet
    val isPromoDisabledForCorporate: Boolean get() = policy.corporatePromo
    /** Times show on the 24-hour clock (else am/pm). */
    val isTwentyFourHourClock: Boolean get() = policy.twentyFourHours
    /** How many characters of an address the transport sheet shows (0: all). */
    val shortAddressLength: Int get() = policy.shortAddressLength
    /**
     * Empty when the config has no service code; bindStatus then falls back to its generic
     * accepted text.
     */
    val serviceCode: String get() = policy.serviceCode ?: ""
}

/** The trip's duration (seconds) on the current route. */
class TripDurationInfo(val duration: Float = 0f)
