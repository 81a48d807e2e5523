package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The trip being planned: the passenger's saved places (reloaded on refresh()), and what the
 * booking tab has chosen so far, which the option screens (rate, flight) read.
 */
@Singleton
class TripViewModel @Inject constructor(private val repository: AppRepository) : ViewModel() {
    private val places = RefreshableLiveData({ repository.getPlaces(HashMap()).response.orEmpty() }, viewModelScope)

    fun tripState(): RefreshableLiveData<List<Address>> = places

    /** The fleet's answer for the pickup: currency, units, zones, vehicles near. */
    val tripDetails = MutableLiveData<TripDetails>()
    /** The quote of the chosen vehicle type (a QuoteData.QuoteDetails). */
    private val quoteDetails = MutableLiveData<Any?>()
    var vehicleType: String? = null
    var airportIcao: String? = null
    var timezone: String? = null
    /** null: now. */
    var pickUpTime: Date? = null
    var direction: Book.Direction = Book.Direction.ONE_WAY
    var pricingMode: TripDetails.PricingMode = TripDetails.PricingMode.REGULAR
    var pickupOption: Int = -1
    var flightNumber: String? = null
    var flight: FlightResponse.FlightInfo? = null
    var currencyOverride: String? = null
    var secondAddress: Address2? = null

    fun getTripType(): Book.Direction = direction

    fun getQuoteDetails(): MutableLiveData<Any?> = quoteDetails

    fun getQuoteLiveData(): MutableLiveData<Any?> = quoteDetails

    /** The fleet's booking settings as the store keeps them. */
    fun getBooking(): ConfigModels.Booking? = repository.bookingPolicy
}
