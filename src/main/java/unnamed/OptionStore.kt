/*
 * Holds the trip options picked across the option screens in one app-wide instance, so a later
 * screen reads what an earlier one set. Every value stays until it is overwritten, and nothing
 * here resets them. A new trip therefore sees the last trip's choices unless each screen sets them
 * again.
 */
package unnamed

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The trip options being chosen on the option screens (rate and flight): the booking tab reads
 * them back when it asks for fares and requests the booking.
 */
@Singleton
class OptionStore @Inject constructor() {
    private var tripType: Book.Direction? = null
    private var direction: Book.Direction? = null
    private var rateType: Book.RateType? = null
    private var roundTrip = false
    /**
     * -1 starts the store with no pickup option chosen.
     */
    private var pickupOption = -1
    private var flightNumber: String? = null
    /**
     * Stays null until a rate package is chosen.
     */
    private var selectedPackage: RatePackage? = null

    /** The chosen flight; null when none is chosen. */
    var selectedFlight: FlightResponse.FlightInfo? = null
        /**
         * Read-only from outside; selectFlightInfo writes it, setFlight delegates to it, and
         * getFlight returns the same value.
         */
        private set

    fun setTripType(type: Book.Direction?) { tripType = type }
    fun getTripType(): Book.Direction? = tripType

    fun setDirection(value: Book.Direction?) { direction = value }
    fun getDirection(): Book.Direction? = direction

    fun setRateType(value: Book.RateType?) { rateType = value }
    fun getRateType(): Book.RateType? = rateType

    fun setRoundTrip(value: Boolean) { roundTrip = value }
    fun isRoundTrip(): Boolean = roundTrip

    /** 0 curb-side, 1 meet and greet, -1 none. */
    fun setPickupOption(option: Int) { pickupOption = option }
    fun getPickupOption(): Int = pickupOption

    fun setFlightNumber(number: String?) { flightNumber = number }
    fun getFlightNumber(): String? = flightNumber

    fun selectFlightInfo(info: FlightResponse.FlightInfo?) { selectedFlight = info }
    fun setFlight(info: FlightResponse.FlightInfo?) = selectFlightInfo(info)
    fun getFlight(): FlightResponse.FlightInfo? = selectedFlight

    fun setSelectedPackage(rate: RatePackage?) { selectedPackage = rate }
    fun getSelectedPackage(): RatePackage? = selectedPackage
}
