/*
 * Holds the home screen's shared state as LiveData and one-shot events, and reads fleet, user and
 * payment settings from the repository when asked. Loading methods launch on viewModelScope, which
 * runs on the main dispatcher, so .value writes are allowed there and the work stops when the view
 * model is cleared. Booking goes through the injected TripViewModel and OptionStore, which must be
 * injected before any booking method runs. The option screens write the OptionStore, applyOptions
 * copies it into the trip, loadQuote sets the trip's direction from the airport flags, and
 * sendBooking builds the request from the trip, the options and the payment card.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.json.JSONObject
import javax.inject.Inject

/**
 * The home screen's view model, shared by its tabs. The loaders live in extension files
 * (HomeFetch, HomeMerchantsLoader, VehicleNearLoader, WalletInfoLoader, PointInfoLoader,
 * SubscribeCallHandler); this class holds what they read and write.
 */
class HomeViewModel @Inject constructor() : BaseViewModel() {

    /** The vehicles found near the pickup and the zone they are in. */
    class VehicleState {
        /**
         * Exposed only through result(); zone is set separately and is not part of the LiveData.
         */
        private val result = MutableLiveData<TripDetails?>()
        var zone: String? = null
            private set

        fun result(): MutableLiveData<TripDetails?> = result
        fun setZone(zone: String?) {
            this.zone = zone
        }
    }

    private val vehicleState = VehicleState()
    val points = MutableLiveData<PointInfo?>()
    val home = MutableLiveData<HashMap<String, Any>?>()
    val merchants = MutableLiveData<HashMap<String, Any>?>()
    val wallet = MutableLiveData<WalletResponse?>()
    val cards = MutableLiveData<CardListResponse?>()
    /** Fires when the wallet changed, for the screens that show it. */
    val walletChanged = SingleLiveEvent<Unit>()
    /** Whether this device is subscribed to the fleet's pushes. */
    val subscribed = MutableLiveData(false)

    fun vehicleState(): VehicleState = vehicleState

    // Payment methods and the inbox; their loaders are in PaymentInboxLoaders.kt.
    /** The inbox messages of the signed-in user, newest first. */
    val inbox = MutableLiveData<List<NotificationItem>?>()

    /** The fleet takes payments in the app: the payment screen shows its methods, else the cards alone. */
    fun isPaymentEnabled(): Boolean = repository.isPaymentEnabled()

    fun fleetId(): String? = repository.getFleetCodeCache()

    /**
     * Wraps the single repository currency in a one-item list, or gives null when none is saved.
     */
    fun getCurrencies(): List<CurrencyInfo>? = repository.getCurrency()?.let { listOf(it) }

    /**
     * An empty string, never null, when no currency is known.
     */
    fun getCurrencyCode(): String = getCurrencies()?.firstOrNull()?.getIso().orEmpty()

    fun getCityName(): String? = repository.getRegionName()

    fun isBookingEnabled(): Boolean = repository.isBookingEnabled()

    // The account tab (AccountFragment) and the screens it opens.

    fun getUser(): User? = repository.getUserInfo()

    fun getUserEmail(): String? = repository.getUserEmail()

    fun getAuthKey(): String? = repository.getAuthToken()

    /** The fleet's passenger quests (their page and whether passengers see it). */
    fun getFareConfig(): FareConfig? = repository.getFareSettings()

    /** Where the next ride starts (the booking tab keeps it). */
    private var pickupLocation = Address()

    /**
     * Starts as an empty Address, never null.
     */
    fun getPickupLocation(): Address = pickupLocation

    fun setPickupLocation(location: Address) {
        pickupLocation = location
    }

    private fun fleetConfig(): ConfigModels.FleetConfig? = repository.getFleetConfig()

    /** Emergency contacts are offered by the fleet. */
    fun isServiceAvailable(): Boolean = fleetConfig()?.isSosEnabled == true

    fun isCallCCVoipEnabled(): Boolean = fleetConfig()?.isVoipEnabled == true

    fun isCallCcAvailable(): Boolean = fleetConfig()?.isCallCenterEnabled == true

    fun getSipCountryCode(): String? = fleetConfig()?.sipCountryCode

    fun isPricingEnabled(): Boolean = fleetConfig()?.isPricingEnabled == true

    /** The fleet's text for key in the user's language, if it has one. */
    fun translate(key: String): String? = repository.getUserInfo()?.translation?.get(key)

    /** The passenger's membership. */
    fun getMembership(): User.Membership? = repository.getMembership()

    fun loadCards() {
        // postValue can be called off the main thread; the value arrives on a later main-thread
        // pass.
        cards.postValue(repository.getUserCards())
    }

    fun updateWalletState() {
        walletChanged.postValue(Unit)
    }

    /**
     * What home shows on opening: the fleet's home (its id is the fleet code), the merchants, the
     * points, the wallet, and this device subscribed to pushes.
     */
    fun loadHome() {
        // Read once before launching, so every step uses the fleet code known at call time.
        val homeId = fleetId().orEmpty()
        viewModelScope.launch {
            // Each step waits for the one before it, so a slow home call delays the merchants,
            // points and wallet.
            home.value = callApi { fetchHome(homeId) }
            // The loader emits into this flow; collect returns only when the loader finishes, so
            // every emitted value reaches merchants in order.
            flow<HashMap<String, Any>?> { loadHomeMerchants(this, HashMap(), null) }.collect { merchants.value = it }
            points.value = callApi { loadPointInfo() }
            flow<WalletResponse?> { loadWalletInfo(this, false, null) }.collect { wallet.value = it }
            // The subscription is sent again on every home load, even when the device is already
            // subscribed.
            setSubscribed(true)
        }
    }

    /** Subscribes this device to (or unsubscribes it from) the fleet's pushes. */
    fun setSubscribed(subscribe: Boolean) {
        // Built before launching. A null fleetId or deviceToken drops that key, because
        // JSONObject.put with a null value removes it.
        val queries = JSONObject().put("fleetId", fleetId()).put("userId", repository.getUserId())
            .put("deviceToken", repository.getUserInfo()?.imei)
        viewModelScope.launch {
            // subscribed changes only when the call returns a result; a failed call leaves the old
            // value.
            if (callApi { callSubscribe(subscribe, queries) } != null) subscribed.value = subscribe
        }
    }

    /** The trip being booked, shared with the booking screens. */
    @Inject
    lateinit var tripViewModel: TripViewModel
    /** true: the rider confirmed the pickup and may book. */
    val bookingConfirmed = SingleLiveEvent<Boolean>()
    /** true: the booking passed its checks and is to be sent. */
    val bookingValidated = SingleLiveEvent<Boolean>()
    /**
     * Starts at one rider and is changed only through setRideCount.
     */
    var passengers = 1
        private set
    /**
     * Starts at zero.
     */
    var luggage = 0
        private set

    @get:JvmName("currencyCodeValue")
    val currencyCode: String get() = getCurrencyCode()

    fun isPromoApplied(): Boolean = tripViewModel.getPromo() != null

    fun hasPromoCodes(): Boolean = tripViewModel.getPromo() != null

    /**
     * setValue must run on the main thread.
     */
    fun confirmBooking(confirm: Boolean) = bookingConfirmed.setValue(confirm)

    fun validateBooking(validate: Boolean) = bookingValidated.setValue(validate)

    /** Next count within 1..MAX_COUNT (kind 0: persons, 1: luggage from 0); second: -1 at the lower bound, 1 at the upper, else 0. */
    fun calculateNextCount(count: Int, kind: Int, increase: Boolean): Pair<Int, Int> {
        // Persons cannot go below 1, luggage below 0. Kind 1, count 0, decrease gives (0, -1);
        // kind 0, count 9, increase gives (10, 1); kind 0, count 5, increase gives (6, 0).
        val min = if (kind == 0) 1 else 0
        val next = (if (increase) count + 1 else count - 1).coerceIn(min, MAX_COUNT)
        return Pair(next, if (next <= min) -1 else if (next >= MAX_COUNT) 1 else 0)
    }

    fun setRideCount(value: String, kind: Int) {
        // Non-numeric text is ignored and the old count stays; the value is not clamped here.
        val count = value.toIntOrNull() ?: return
        // Any kind other than 0 sets luggage.
        if (kind == 0) passengers = count else luggage = count
    }

    /** The booking's parameters as sent with a promo check. */
    fun getParams(): JSONObject = JSONObject()
        .put("fleetId", fleetId())
        .put("pickup", tripViewModel.pickupAddress?.getAddress())
        .put("vehicleType", tripViewModel.vehicleType)
        .put("paxNumber", passengers)
        .put("luggageNumber", luggage)

    /** The booking the server accepted. */
    val bookResult = SingleLiveEvent<Book?>()

    /** The zone's vehicle types near latLng into the trip details (an empty TripDetails: none near). */
    fun loadVehiclesNear(latLng: com.google.android.gms.maps.model.LatLng) {
        // Errors from the loader are caught inside the coroutine and passed to handleRequestError,
        // so they do not reach the scope.
        viewModelScope.launch {
            try {
                // Each emitted TripDetails replaces the shared trip's details.
                flow<TripDetails?> { loadVehicleNear(this, latLng) }.collect { tripViewModel.tripDetails.value = it }
            } catch (e: Exception) {
                handleRequestError(e)
            }
        }
    }

    /** The choices of the option screens (rate, package, flight), read back by the booking tab. */
    @Inject
    lateinit var optionStore: OptionStore

    /** Hourly: the trip is priced by a package, which the rates screen offers. */
    fun chooseHourly() {
        // All three are set together; applyOptions later ends hourly pricing if the rate type
        // moves away from HOURLY.
        tripViewModel.pricingMode = TripDetails.PricingMode.HOURLY
        optionStore.setDirection(Book.Direction.HOURLY)
        optionStore.setRateType(Book.RateType.HOURLY)
    }

    /** The package of an hourly trip, if one is chosen. */
    fun chosenPackageId(): String? =
        optionStore.getSelectedPackage()?.packageId?.takeIf { optionStore.getRateType() == Book.RateType.HOURLY }

    /** The option screens' choices into the trip: direction (a rate other than hourly ends hourly pricing), pickup option and flight. */
    fun applyOptions() {
        // A null direction keeps the trip's current one.
        optionStore.getDirection()?.let { tripViewModel.direction = it }
        // Leaving hourly picks NOW or LATER by whether a date is scheduled: a regular rate with no
        // date gives NOW.
        if (tripViewModel.pricingMode == TripDetails.PricingMode.HOURLY && optionStore.getRateType() != Book.RateType.HOURLY)
            tripViewModel.pricingMode = if (tripViewModel.getScheduledDate() == null) TripDetails.PricingMode.NOW else TripDetails.PricingMode.LATER
        tripViewModel.pickupOption = optionStore.getPickupOption()
        // The flight and its shown code are copied together, so a cleared flight also clears the
        // number.
        tripViewModel.flight = optionStore.getFlight()
        tripViewModel.flightNumber = optionStore.getFlight()?.getIataShow()
    }

    /**
     * The quote of the trip from its pickup (to its drop-off): the rates the option screens offer,
     * and whether it starts (FROM_AIRPORT) or ends (TO_AIRPORT) at an airport.
     */
    fun loadQuote() {
        val trip = tripViewModel
        // Nothing is requested without a pickup.
        val pickup = trip.pickupAddress ?: return
        // Coordinates are sent as "lat,lng" text; fleetId falls back to an empty string.
        val params = hashMapOf<String, Any>("fleetId" to fleetId().orEmpty(), "pickup" to "${pickup.lat},${pickup.lng}")
        trip.secondAddress?.let { params["destination"] = "${it.lat},${it.lng}" }
        viewModelScope.launch {
            // A null result leaves the trip unchanged.
            val quote = callApi { repository.getGeoLocations(params) } ?: return@launch
            trip.airportIcao = quote.airportIcao
            val flights = quote.response?.getFlightInfo()
            // Hourly and round trips keep their direction. Any other direction is set from the
            // airport flags, and from-airport wins when both are set: both true gives
            // FROM_AIRPORT.
            if (trip.direction != Book.Direction.HOURLY && trip.direction != Book.Direction.ROUND_TRIP) trip.direction = when {
                flights?.getFromAirport() == true -> Book.Direction.FROM_AIRPORT
                flights?.getToAirport() == true -> Book.Direction.TO_AIRPORT
                else -> Book.Direction.ONE_WAY
            }
            // Published last, so observers see airportIcao and direction already updated.
            trip.getQuoteLiveData().value = quote.response
        }
    }

    /** The trip's payment method: the one chosen on the tab, else the default card (null: cash). */
    fun paymentCard(): PaymentCard? = tripViewModel.paymentCardLiveData.value ?: repository.getDefaultCard(false)

    /** Requests the booking of the trip (pickup, drop-off, vehicle type, time, counts, options, paid by the trip's payment method); a refusal is an error. */
    fun sendBooking() {
        // Without a pickup, no request is made and no event fires.
        val pickup = tripViewModel.pickupAddress ?: return
        // A null card means cash: paymentType falls back to CASH and localToken is left out.
        val card = paymentCard()
        // geo is [lng, lat], the reverse of the quote's "lat,lng" text. pickupTime is "Now" when
        // nothing is scheduled. Null values (no destination, no extra stop, no flight, no promo, a
        // pickupOption below 0) remove their keys, because JSONObject.put with null removes them.
        val body = getParams().put("geo", org.json.JSONArray().put(pickup.lng).put(pickup.lat))
            .put("pickupTime", tripViewModel.getScheduledDate()?.let { DateFormatter.format(it) } ?: "Now")
            .put("destination", tripViewModel.secondAddress?.let { place(it) })
            .put("extraDestinations", tripViewModel.extraStop?.let { org.json.JSONArray().put(place(it)) })
            .put("typeRate", optionStore.getRateType()?.name).put("packageRateId", chosenPackageId())
            .put("flightNumber", tripViewModel.flightNumber).put("promoCode", tripViewModel.getPromo()?.promotionCode)
            .put("pickupOption", tripViewModel.pickupOption.takeIf { it >= 0 })
            .put("paymentType", card?.let { PaymentPresenter.typeOf(it) } ?: PaymentPresenter.CASH).put("localToken", card?.localToken)
        viewModelScope.launch {
            try {
                // Called directly rather than through callApi, so a failure lands in the catch
                // below.
                val status = repository.requestBooking(body)
                // returnCode 1 is success; any other code becomes an ApiException carrying that
                // code.
                if (status.returnCode == 1) {
                    // Kept in the store, where the booking's detail screen reads it.
                    status.response?.let { repository.saveBook(it) }
                    bookResult.value = status.response
                } else handleRequestError(ApiException("BOOKING_REFUSED", null, null, status.returnCode))
            } catch (e: Exception) {
                handleRequestError(e)
            }
        }
    }

    /**
     * Each stop is sent with its address, lat and lng.
     */
    private fun place(address: Place) = JSONObject().put("address", address.address).put("lat", address.lat).put("lng", address.lng)

    /** Refreshes the wallet state before a top up in the given currency. */
    fun updateToken(currency: String) = updateWalletState()

    companion object {
        // The upper bound for both passenger and luggage counts.
        const val MAX_COUNT = 10

        @JvmStatic
        fun buildRequestMap(viewModel: HomeViewModel, vehicle: NearbyVehicle, rateType: RateType?, packageId: String?, modes: List<String>): HashMap<String, Any> =
            hashMapOf<String, Any>("vehicleTypeId" to vehicle.vehicleType, "modes" to modes, "currencyISO" to viewModel.getCurrencyCode()).apply {
                // typeRate is sent as the enum constant's name.
                rateType?.let { put("typeRate", it.name) }
                packageId?.let { put("packageRateId", it) }
            }
    }
}

/**
 * A short name for Book.RateType, used in buildRequestMap's signature.
 */
typealias RateType = Book.RateType
