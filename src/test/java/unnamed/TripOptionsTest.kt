package unnamed

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.App
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendStandIn
import stubs.backend.TripOptionsStandIn

/** The booking tab's trip options (flight screen) against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class TripOptionsTest {
    private lateinit var backend: BackendStandIn
    private lateinit var repo: AppRepository
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        backend = BackendStandIn.start(0)
        backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 3, "s3cret")
        // pointAppAt gives back the repository that the app now uses against this backend;
        // tearDown needs it to end the session.
        repo = pointAppAt(backend, context)
        // This is the only flight the backend knows. The flight-number search finds it, and its
        // carrier code, number and two airport codes make up the picker row text that the first
        // test asserts.
        backend.tripOptions.addFlight(TripOptionsStandIn.Flight("BA", "123", "London Heathrow", "LHR", "New York JFK", "JFK", "2026-12-15 09:40"))
    }

    @After
    fun tearDown() {
        repo.clearRemoteSession()
        backend.stop()
    }

    /** The flight screen for a trip from JFK (surcharged, meet-driver on) in a plain host. */
    private fun flightScreen(): Pair<FlightInfoFragment, OptionViewModel> {
        repo.setBookingSetting(ConfigModels.Booking().apply {
            active = true
            fromAirport = ConfigModels.AirportLeg().apply {
                flightInfo = true
                meetDriver = ConfigModels.MeetDriverInfo().apply { active = true; onCurb["USD"] = 5.0; meetDrv["USD"] = 15.0 }
            }
        })
        // setup() takes the activity through create, start and resume, so a fragment added to it
        // afterwards gets its view built at once.
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The view model is scoped to the host activity, so any later request from the same
        // activity with the same factory gets this very instance.
        val vm = ViewModelProvider(host, App.get(context).component.viewModelFactory()).get(OptionViewModel::class.java)
        // The trip is made a from-airport trip at JFK before the fragment exists, so the screen
        // sees that state on its first read.
        vm.getTripViewModel().apply {
            direction = Book.Direction.FROM_AIRPORT
            airportIcao = "JFK"
            tripDetails.value = TripDetails().apply { info = JsonParser.parseString("[0,\"mi\",0,0,0,0,0,true]") }
        }
        val screen = FlightInfoFragment()
        // commitNow runs the transaction synchronously, which lets requireView work on the very
        // next line.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        return screen to vm
    }

    /**
     * Reads a TextView's text by id from the fragment's view. It throws if the fragment has no
     * view or the id is not found there.
     */
    private fun androidx.fragment.app.Fragment.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()

    @Test
    fun aFlightIsLookedUpAppliedAndRemoved() {
        val (screen, vm) = flightScreen()
        val view = screen.requireView()
        // The prices are the setting's USD amounts, formatted: 5.0 shows as $5.00 and 15.0 as
        // $15.00.
        assertEquals("$5.00", screen.text(R.id.tv_value_on_curb))
        assertEquals("$15.00", screen.text(R.id.tv_value_meet_greet))
        view.findViewById<View>(R.id.tv_meet_greet).performClick()
        assertEquals(1, vm.getOptionStore().getPickupOption())
        assertTrue(view.findViewById<View>(R.id.tv_meet_greet).isSelected)

        view.findViewById<TextView>(R.id.edt_flight_number).text = "BA123"
        // A typed flight number is enough to enable Apply; pressing it sends the search to the
        // backend.
        assertTrue(view.findViewById<View>(R.id.tv_apply).isEnabled)
        view.findViewById<View>(R.id.tv_apply).performClick()
        // The lookup result is not there yet when the click returns, so the test waits until the
        // latest dialog holds the flight list.
        waitFor("the flights") { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.lvFlights) != null }
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("BA123 (LHR-JFK)", picker.findViewById<TextView>(R.id.tvFlightIATA)!!.text.toString())
        val apply = picker.findViewById<Button>(R.id.btnApply)!!
        // Apply in the picker stays disabled until a row is picked, so no flight can be applied
        // without a choice.
        assertFalse(apply.isEnabled)
        val list = picker.findViewById<ListView>(R.id.lvFlights)!!
        // Position 0 is the only row: the flight added in setUp.
        list.performItemClick(null, 0, 0)
        assertTrue(apply.isEnabled)
        apply.performClick()

        // Once applied, the flight sits in the option store, the number field is locked, and the
        // same button now removes the flight.
        assertEquals("BA123", vm.getOptionStore().getFlight()?.getIataShow())
        assertFalse(view.findViewById<View>(R.id.edt_flight_number).isEnabled)
        assertEquals("Remove", screen.text(R.id.tv_apply))

        // Remove asks first; OK clears the flight and unlocks the field.
        view.findViewById<View>(R.id.tv_apply).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // AlertDialog delivers a button's listener through a handler message, so the main looper
        // must be idled before the flight is actually cleared.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(vm.getOptionStore().getFlight())
        assertTrue(view.findViewById<View>(R.id.edt_flight_number).isEnabled)
        // Removing also empties the field, besides unlocking it.
        assertEquals("", screen.text(R.id.edt_flight_number))
        assertEquals("Apply", screen.text(R.id.tv_apply))
    }

    /** The rate screen for the given quote in a plain host, after the trip is set up by setTrip. */
    private fun rateScreen(quote: QuoteDetails, setTrip: (TripViewModel, OptionStore) -> Unit): Pair<RateFragment, OptionStore> {
        // Hourly booking is switched on in the setting before the rate screen is built.
        repo.setBookingSetting(ConfigModels.Booking().apply { active = true; hourly = ConfigModels.Hourly().apply { active = true } })
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val vm = ViewModelProvider(host, App.get(context).component.viewModelFactory()).get(OptionViewModel::class.java)
        // The quote is set before setTrip runs and before the fragment is added, so the rate
        // screen builds its choices from this quote.
        vm.getTripViewModel().getQuoteLiveData().value = quote
        setTrip(vm.getTripViewModel(), vm.getOptionStore())
        val screen = RateFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, screen).commitNow()
        return screen to vm.getOptionStore()
    }

    /**
     * Builds a RatePackage from JSON through Gson, with one USD fee entry. extraDuration is 12 and
     * extraDistance is 2 in every package, which is why the detail dialog later shows $2.00 per
     * extra distance.
     */
    private fun pkg(id: String, value: Double, duration: Double, daily: Boolean, base: Double) = com.google.gson.Gson().fromJson(
        """{"packageId":"$id","name":"$id","value":$value,"duration":$duration,"coveredDistance":30,"daily":$daily,
            "feesByCurrencies":[{"currencyISO":"USD","basedFee":$base,"extraDuration":12,"extraDistance":2}]}""", RatePackage::class.java)

    @Test
    fun anHourlyPackageIsChosenCheapestFirst() {
        // The day package is passed first but has the higher value (8.0 against 2.0). The list
        // still puts twoHours at position 0 and preselects it, which is the cheapest-first order
        // under test.
        val day = pkg("Full day", 8.0, 1.0, true, 300.0)
        val twoHours = pkg("Two hours", 2.0, 2.0, false, 90.0)
        val (screen, store) = rateScreen(QuoteDetails(packageRates = arrayListOf(day, twoHours))) { trip, options ->
            trip.pricingMode = TripDetails.PricingMode.HOURLY
            trip.secondAddress = Place("9 Dune Ave", 36.6, -121.9)
            trip.tripDetails.value = TripDetails().apply { info = JsonParser.parseString("[0,\"km\"]") }
            options.setDirection(Book.Direction.HOURLY)
        }
        val list = screen.requireView().findViewById<ListView>(R.id.lv_duration)
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(twoHours, list.adapter.getItem(0))
        assertEquals(twoHours, store.getSelectedPackage())
        // The note is built from the selected package: duration 2.0, not daily, with
        // coveredDistance 30 reads "2.0 hour 30 km". The daily package below reads "1.0 day"
        // instead.
        assertEquals("The base fare covers 2.0 hour 30 km; more is charged as extra.", screen.text(R.id.tvNote))

        // After sorting, position 1 is the full-day package; picking it replaces both the
        // selection and the note.
        list.performItemClick(null, 1, 1)
        assertEquals(day, store.getSelectedPackage())
        assertEquals("The base fare covers 1.0 day 30 km; more is charged as extra.", screen.text(R.id.tvNote))

        // The row's details link opens the package's fares.
        screen.adapter.getView(1, null, list).findViewById<View>(R.id.tvRateInfo).performClick()
        val detail = ShadowDialog.getLatestDialog() as AlertDialog
        // basedFee 300.0 shows as $300.00. Because this package is daily, the extra-time label
        // speaks of an extra day.
        assertEquals("$300.00", detail.findViewById<TextView>(R.id.tv_base_fare)!!.text.toString())
        assertEquals("Fare per extra day", detail.findViewById<TextView>(R.id.tvFareExHour)!!.text.toString())
        assertEquals("$2.00", detail.findViewById<TextView>(R.id.tv_fare_ex_km)!!.text.toString())
    }

    @Test
    fun aFlatRateGoesRoundTripAndKeepsAnAirportDirection() {
        // The quote offers both flat and regular rates, yet the regular option is hidden, flat
        // rate is preselected and the round-trip box is shown.
        val (screen, store) = rateScreen(QuoteDetails(flatRate = QuoteDetails.FlatRate(true, true), regular = true)) { _, _ -> }
        val view = screen.requireView()
        assertEquals(View.GONE, view.findViewById<View>(R.id.regular).visibility)
        assertTrue(view.findViewById<View>(R.id.flat_rate).isSelected)
        val roundTrip = view.findViewById<android.widget.CheckBox>(R.id.cb_round_tip)
        assertEquals(View.VISIBLE, roundTrip.visibility)

        // The box toggles. Checking it sets both direction and rate type to round trip; unchecking
        // puts them back to one way and regular.
        roundTrip.performClick()
        assertEquals(Book.Direction.ROUND_TRIP, store.getDirection())
        assertEquals(Book.RateType.ROUND_TRIP, store.getRateType())
        assertTrue(store.isRoundTrip())
        roundTrip.performClick()
        assertEquals(Book.Direction.ONE_WAY, store.getDirection())
        assertEquals(Book.RateType.REGULAR, store.getRateType())

        // An airport direction set on the store survives choosing flat rate: the rate type changes
        // while the direction stays FROM_AIRPORT.
        store.setDirection(Book.Direction.FROM_AIRPORT)
        view.findViewById<View>(R.id.flat_rate).performClick()
        assertEquals(Book.Direction.FROM_AIRPORT, store.getDirection())
        assertEquals(Book.RateType.FLAT_RATE, store.getRateType())
    }
}
