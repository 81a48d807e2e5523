/*
 * Holds the booking in progress as one app-wide singleton, so every screen that injects it reads
 * and writes the same fields. Most of the state is plain mutable properties set by the screens.
 * The trip details, the quote and the payment card are LiveData, so observers see new values.
 * places wraps a repository load of the saved places and runs it in viewModelScope. Several
 * getters return the same LiveData under different names. setScheduledDate changes only
 * scheduledDate, while setScheduledTime also keeps pickUpTime and pricingMode in step with it.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The trip being booked, shared by the booking screens (one per app): the zone's trip details,
 * the pickup and first stop, the pricing mode, the schedule, the promo and the payment keys; its
 * state is also the passenger's saved places, reloaded on refresh(), and what the option screens
 * (rate, flight) read.
 */
@Singleton
class TripViewModel @Inject constructor() : BaseViewModel() {
    /** The fleet's answer for the pickup: the zone's currency, units, vehicles per pricing mode. */
    val tripDetails = MutableLiveData<TripDetails?>()
    var typeAffiliateId: String? = null
    /** The dispatch ids, as the JSON array text the zone check sends. */
    var diValue: String? = null
    var zoneId: String? = null
    var cardListResponse: CardListResponse? = null
    var keyInfo: KeyInfo? = null
    var sender: Place? = null
    var defaultStop: Place? = null
    var pricingMode: TripDetails.PricingMode = TripDetails.PricingMode.NOW
    private var scheduledDate: Date? = null
    private var promo: Promo? = null

    /**
     * The repository is asked with an empty query map, and a null response becomes an empty list.
     */
    private val places = RefreshableLiveData({ repository.getPlaces(HashMap()).response.orEmpty() }, viewModelScope)

    fun tripState(): RefreshableLiveData<List<Address>> = places

    fun getTripDetailsLiveData(): MutableLiveData<TripDetails?> = tripDetails

    fun getTripDetailsData(): MutableLiveData<TripDetails?> = tripDetails

    fun getScheduledDate(): Date? = scheduledDate

    fun setScheduledDate(date: Date?) {
        scheduledDate = date
    }

    fun getPromo(): Promo? = promo

    fun setPromo(promo: Promo?) {
        this.promo = promo
    }

    /** The view model lives as long as the app; screens that hold it do not end it. */
    override fun onCleared() {
    }

    /** The quote of the chosen vehicle type (a QuoteData.QuoteDetails). */
    private val quoteDetails = MutableLiveData<Any?>()
    var vehicleType: String? = null
    var airportIcao: String? = null
    var timezone: String? = null
    /** null: now. */
    var pickUpTime: Date? = null
    var direction: Book.Direction = Book.Direction.ONE_WAY
    /**
     * Stays -1 until a screen sets a pickup option.
     */
    var pickupOption: Int = -1
    var flightNumber: String? = null
    var flight: FlightResponse.FlightInfo? = null
    var currencyOverride: String? = null
    /** The drop-off. */
    var secondAddress: Place? = null
    /** A stop on the way to the drop-off. */
    var extraStop: Place? = null

    fun getTripType(): Book.Direction = direction

    fun getQuoteDetails(): MutableLiveData<Any?> = quoteDetails

    fun getQuoteLiveData(): MutableLiveData<Any?> = quoteDetails

    /** The fleet's booking settings as the store keeps them. */
    fun getBooking(): ConfigModels.Booking? = repository.bookingPolicy

    /** The trip details as the booking tab's callbacks name them. */
    @get:JvmName("tripDetailsLiveDataValue")
    val tripDetailsLiveData: MutableLiveData<TripDetails?> get() = tripDetails
    /** A locked map keeps the pickup where it is while the camera moves. */
    var isMapLocked = false
    var isTimeChanged = false
    var pickupAddress: Place? = null
    /** The address to show on the booking tab when it changes. */
    var address2: Place? = null
    var destinationAddress: String? = null
    val paymentCardLiveData = MutableLiveData<PaymentCard?>()

    fun setScheduledTime(date: Date?) {
        // scheduledDate and pickUpTime get the same date, so both read null for an immediate trip.
        scheduledDate = date
        pickUpTime = date
        // An hourly trip stays hourly; its time only says when it starts.
        if (pricingMode != TripDetails.PricingMode.HOURLY)
            // A date on a NOW trip makes it LATER, and null on a LATER trip returns it to NOW. A
            // DELIVERY trip is also turned into NOW or LATER here.
            pricingMode = if (date == null) TripDetails.PricingMode.NOW else TripDetails.PricingMode.LATER
    }
}
