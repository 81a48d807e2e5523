/*
 * Derives the currency, distance unit and fare flags from the shared TripViewModel's trip details,
 * and looks up flights by number. checkFlightInfo works as a toggle. If a flight is already stored
 * in OptionStore, it clears that flight and fires resultEvent. Otherwise it queries the data
 * manager and posts the results to flightInfo. selectOption stores the chosen flight, so the next
 * checkFlightInfo call clears it instead of searching.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import org.json.JSONObject

class OptionViewModel
@Inject constructor(private val tripViewModel: TripViewModel, private val optionStore: OptionStore) : BaseViewModel() {
    private val flightInfo: SingleLiveEvent<List<FlightResponse.FlightInfo>> = SingleLiveEvent()
    private val resultEvent: SingleLiveEvent<Any> = SingleLiveEvent()

    fun getFlightInfo(): SingleLiveEvent<List<FlightResponse.FlightInfo>> = flightInfo

    fun getResultEvent(): SingleLiveEvent<Any> = resultEvent

    fun getFlightResetEvent(): SingleLiveEvent<Any> = resultEvent

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (isLoggedIn) {
            shouldShowSignInPrompt(false)
        }
    }

    fun getTripViewModel(): TripViewModel = tripViewModel

    fun getOptionStore(): OptionStore = optionStore

    fun isUserSignedIn() = dataManager.isUserSignedIn

    val currencyCode: String
        get() {
            val details = tripViewModel.tripDetails.value
            // If the details, the currency object or its iso field is missing, the value falls
            // back to "USD".
            return details?.currency?.asJsonObject?.get("iso")?.asString ?: "USD"
        }

    val distanceUnit: String
        get() {
            val details = tripViewModel.tripDetails.value
            return details?.info?.asJsonArray?.get(1)?.asString ?: "mi"
        }

    // Check if the booking is cross zone.
    fun isCrossZone(): Boolean {
        val details = tripViewModel.tripDetails.value
        return details != null && details.crossZone
    }

    fun isSurcharged(): Boolean {
        try {
            val details = tripViewModel.tripDetails.value
            // Reads element 7 of info as a boolean. A short array or a non-boolean value throws,
            // and the catch turns that into false.
            return details != null && details.info?.asJsonArray?.get(7)?.asBoolean == true
        } catch (e: Exception) {
        }
        return false
    }

    fun isEstimateOnly(): Boolean {
        val details = tripViewModel.tripDetails.value
        if (details != null) {
            val vehicleType = tripViewModel.vehicleType
            val vehicle = if (vehicleType == null) null else details.getVehicleNearByType(vehicleType)
            // True only when a nearby vehicle of the selected type exists, it has no actual fare,
            // and the trip is not cross zone.
            return vehicle != null && !vehicle.actualFare && !details.crossZone
        }
        return false
    }

    fun checkFlightInfo(flight: String) {
        if (optionStore.selectedFlight != null) {
            optionStore.selectFlightInfo(null)
            resultEvent.call()
        } else {
            progress()
            val airportIcao = tripViewModel.airportIcao
            val zone = tripViewModel.timezone
            val pickUpTime = when {
                (tripViewModel.pickUpTime == null) -> {
                    "Now"
                }
                else -> {
                    DateUtils.getPickUpTimeInSimpleFormat(tripViewModel.pickUpTime!!)
                }
            }
            val map = JSONObject()
            // Splits the input by digit, wherever the digits appear: "B6123" gives airlineIcao "B"
            // and flightNumber "6123".
            map.put("airlineIcao", Regex("[0-9]").replace(flight, ""))
            map.put("airportIcao", airportIcao)
            map.put("pickUpTime", pickUpTime)
            map.put("flightNumber", Regex("[^0-9]").replace(flight, ""))
            map.put("timezone", zone)
            map.put("direction", if (tripViewModel.direction == Book.Direction.FROM_AIRPORT) "destination" else "origin")
            // On success the list in response.info is posted. On failure flightInfo.call() fires
            // the event without setting a new list.
            ViewUtils.launchRequest(viewModelScope, { dataManager.fetchFlightNumberInfo(map) }, { response: FlightResponse ->
                hide()
                flightInfo.value = response.info
            }) { flightInfo.call() }
        }
    }

    fun selectOption(info: FlightResponse.FlightInfo) {
        optionStore.selectFlightInfo(info)
    }
}
