/*
 * Drives the booking tab of the home screen, and of the standalone transport screen, through
 * Robolectric against a test backend that the app is signed into before each test. setUp
 * configures a fleet whose settings switch on hourly rates, airport flight info with
 * meet-and-greet, and the wallet, then adds two vehicles: a Sedan at 12.5 and a Van at 20.0. Each
 * test moves the map camera to set the pickup and waits for fares to appear. It then works the
 * tab's rows (vehicle, passengers, time, places, packages, flight, promo, payment). book() taps
 * Book and reads back the booking the backend stored, so every assertion on the request is checked
 * against what the server actually received.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.TimePicker
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.qupworld.mapprovider.map.QUpMap
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.location.LocationActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.ralvalix.pegasus.ui.transport.TransportActivity
import com.ralvalix.pegasus.ui.wallet.topup.TopupActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendStandIn
import stubs.backend.RideBookingStandIn
import stubs.backend.TripOptionsStandIn
import java.util.Calendar
import java.util.Locale

/** The booking tab of the home screen, signed in against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BookingTabTest {
    /**
     * Created fresh in every setUp and stopped in tearDown, so no fleet, vehicle or booking
     * carries over between tests.
     */
    private lateinit var backend: BackendStandIn
    /**
     * The app's repository as pointAppAt returned it; tearDown clears its remote session before
     * the backend goes away.
     */
    private lateinit var repo: AppRepository
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Used both to sign in and, in the wallet test, to look up the signed-in user's id for funding
     * the wallet.
     */
    private val phone = "6502530001"

    @Before
    fun setUp() {
        backend = BackendStandIn.start(0)
        // The fleet's booking options, which the app keeps from the login: hourly packages, flights from the airport.
        backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 2, null).settings = com.google.gson.JsonParser.parseString(
            """{"booking":{"active":true,"hourly":{"active":true},"fromAirport":{"flightInfo":true,"meetDriver":{"active":true}}},"wallet":{"active":true}}""").asJsonObject
        backend.setAppConfig("coastcab_p", backend.url, false)
        // Points the app at this backend before sign-in, so the screens built afterwards talk to
        // it.
        repo = pointAppAt(backend, context)
        // Signing in here means every test can open HomeActivity directly on the signed-in booking
        // tab.
        signInOnScreen(backend, phone)
        // A Sedan takes no stops.
        backend.rideBooking.addVehicle(RideBookingStandIn.Vehicle("Sedan", 10.80, 106.70, 12.5, 1.0, "USD", extraDestination = false))
        // Built without extraDestination = false, so the Van stays on offer when a stop is added;
        // the drop-off test relies on this.
        backend.rideBooking.addVehicle(RideBookingStandIn.Vehicle("Van", 10.81, 106.70, 20.0, 1.5, "USD"))
    }

    @After
    fun tearDown() {
        // Clears the session while the backend still runs, so the next test starts signed out.
        repo.clearRemoteSession()
        backend.stop()
    }

    @Test
    fun theMapPinSetsThePickupShowsVehiclesAndFareThenARideIsBookedNow() {
        backend.rideBooking.inZone = false // the server names no zone: its vehicles are listed all the same
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Runs the work the activity posted during setup, so the booking fragment exists before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        // single() fails the test if the home screen hosts no booking fragment or more than one.
        val tab = (home as HomeActivity).supportFragmentManager.fragments.filterIsInstance<BookingFragment>().single()
        // The shadow geocoder answers every reverse lookup with this one address, which is what
        // the pickup row should then show.
        shadowOf(tab.geocoder).setFromLocation(listOf(android.location.Address(Locale.US).apply { setAddressLine(0, "1 Harbour St") }))
        home.findViewById<QUpMap>(R.id.map).moveCamera(LatLng(10.801, 106.701), false)
        waitUntil { text(home, R.id.tvPickup) == "1 Harbour St" }
        // Vehicles are listed in the order added, each as name plus fare; the fare row shows the
        // first one (Sedan, $12.50) until another is picked.
        waitUntil { vehicles(home) == listOf("Sedan $12.50", "Van $20.00") && text(home, R.id.tvFare) == "$12.50" }
        // Child 1 is the Van, so the fare row switches to its $20.00.
        assertTrue(home.findViewById<android.view.ViewGroup>(R.id.llVehicles).getChildAt(1).performClick())
        assertEquals("$20.00", text(home, R.id.tvFare))

        val book = book(home)
        assertEquals("Van", book.get("vehicleTypeRequest").asString)
        assertEquals("Now", book.get("pickUpTime").asString)
        // With no payment chosen the booking carries type 1, which the detail screen below renders
        // as cash.
        assertEquals(1, book.get("paymentType").asInt)
        val detail = shadowOf(home).nextStartedActivity
        assertEquals(MyBookDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen is opened for the very booking the server stored, matched by bookId.
        assertEquals(book.get("bookId").asString, detail.getStringExtra("bookId"))
        val screen = Robolectric.buildActivity(MyBookDetailActivity::class.java, detail).setup().get()
        // On the detail screen the tvPromo row carries the booked fare, here the Van's $20.00.
        assertEquals("$20.00", text(screen, R.id.tvPromo))
        assertEquals(home.getString(R.string.payment_cash), text(screen, R.id.tvPaymentMethod))
        // Away from an airport: no flight or curb rows.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_flight_info).visibility)
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tv_flight_number).visibility)
    }

    @Test
    fun aRideIsScheduledForTwoPersonsWithinTheZonesDaysAheadThenBookedForThatTime() {
        // The zone allows bookings up to seven days ahead; the date picker's upper bound is
        // checked against this.
        backend.rideBooking.maximumBookAhead = 7
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<QUpMap>(R.id.map).moveCamera(LatLng(10.80, 106.70), false)
        // Waiting for the Sedan's fare ensures vehicles have loaded before the passenger and time
        // rows are used.
        waitUntil { text(home, R.id.tvFare) == "$12.50" }

        assertTrue(home.findViewById<View>(R.id.tv_passenger).performClick())
        val counts = ShadowDialog.getLatestDialog()
        assertTrue(counts.findViewById<View>(R.id.tvIncreasePerson).performClick())
        assertTrue(counts.findViewById<View>(R.id.tvIncreasePerson).performClick())
        // Two increases and one decrease net one step up, so the expected "2" means the count
        // starts at one.
        assertTrue(counts.findViewById<View>(R.id.tvDecreasePerson).performClick())
        assertTrue(counts.findViewById<View>(R.id.btnCountOk).performClick())
        assertEquals("2", text(home, R.id.tv_passenger))

        assertTrue(home.findViewById<View>(R.id.tv_time).performClick())
        val sheet = ShadowDialog.getLatestDialog()
        // The picker offers today up to the zone's seven days ahead; the last of them is chosen.
        val last = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 7) }
        val picker = sheet.findViewById<DatePicker>(R.id.datePicker)
        // Only the day of the year is compared, because maxDate may carry a different time of day
        // than the calendar built here.
        assertEquals(last.get(Calendar.DAY_OF_YEAR), Calendar.getInstance().apply { timeInMillis = picker.maxDate }.get(Calendar.DAY_OF_YEAR))
        // The lower bound is not later than now, so today itself can be chosen.
        assertTrue(picker.minDate <= System.currentTimeMillis())
        picker.updateDate(last.get(Calendar.YEAR), last.get(Calendar.MONTH), last.get(Calendar.DAY_OF_MONTH))
        sheet.findViewById<TimePicker>(R.id.timePicker).apply { hour = 15; minute = 30 }
        assertTrue(sheet.findViewById<View>(R.id.btnConfirmTime).performClick())
        // Rebuilds the chosen moment from the same calendar, with seconds zeroed to match a picker
        // that sets only hour and minute.
        val time = last.apply { set(Calendar.HOUR_OF_DAY, 15); set(Calendar.MINUTE, 30); set(Calendar.SECOND, 0) }.time
        assertEquals(DateFormatter.format(time, false), text(home, R.id.tv_time))

        val book = book(home)
        assertEquals(DateFormatter.format(time), book.get("pickUpTime").asString)
        assertEquals(2, book.get("paxNumber").asInt)
    }

    @Test
    fun withNoVehicleNearThePickupTheRiderIsToldAndTheServerRefusesTheBooking() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // This point is far from both vehicles, so the backend reports none nearby.
        home.findViewById<QUpMap>(R.id.map).moveCamera(LatLng(21.0, 105.8), false)
        waitUntil { text(home, R.id.tvVehicles) == home.getString(R.string.booking_no_vehicle) }

        val vm = (home as HomeActivity).viewModel
        assertTrue(home.findViewById<View>(R.id.btnBook).performClick())
        // The refusal arrives as an ApiException with code BOOKING_REFUSED on the view model's
        // error, not as a booking.
        waitUntil { (vm.error.value as? ApiException)?.code == "BOOKING_REFUSED" }
        // tvBooked stays empty because no booking id came back.
        assertEquals("", text(home, R.id.tvBooked))
    }

    @Test
    fun aDropOffAndAStopArePickedThenTheDropOffIsCleared() {
        // The places added here are what the location picker's search returns, each with its own
        // time zone.
        backend.tripOptions.addPlace("9 Dune Ave", 10.809, 106.70, "Asia/Ho_Chi_Minh")
        backend.tripOptions.addPlace("3 Dock Rd", 10.805, 106.70, "Asia/Ho_Chi_Minh")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val map = home.findViewById<QUpMap>(R.id.map)
        map.moveCamera(LatLng(10.80, 106.70), false)
        // No geocoder answer: the pickup is shown as its coordinates.
        waitUntil { text(home, R.id.tvPickup) == "10.80000,106.70000" }
        waitUntil { text(home, R.id.tvFare) == "$12.50" }

        pickPlace(home, R.id.tvDropoff, "Dune")
        assertEquals("9 Dune Ave", text(home, R.id.tvDropoff))
        // Adding the drop-off raises the Sedan's fare above its 12.50 base; only the direction of
        // the change is checked.
        waitUntil { text(home, R.id.tvFare).removePrefix("$").toDouble() > 13.4 }
        pickPlace(home, R.id.tvStop, "Dock")
        assertEquals("3 Dock Rd", text(home, R.id.tvStop))
        // Markers are ordered pickup, drop-off, stop, which their latitudes 10.80, 10.809 and
        // 10.805 identify.
        assertEquals(listOf(10.80, 10.809, 10.805), map.markers.map { it.latitude })
        // With the stop the Sedan is not offered; the Van's fare runs over the stop.
        waitUntil { vehicles(home) == listOf("Van $21.50") }

        val book = book(home)
        assertEquals("Van", book.get("vehicleTypeRequest").asString)
        // The fare is compared to within half a cent.
        assertEquals(21.50, book.getAsJsonObject("bookETA").get("etaFare").asDouble, 0.005)
        assertEquals("9 Dune Ave", book.getAsJsonObject("destination").get("address").asString)
        assertEquals("3 Dock Rd", book.getAsJsonArray("extraDestinations")[0].asJsonObject.get("address").asString)

        assertTrue(home.findViewById<View>(R.id.imvClearDropoff).performClick())
        assertEquals("", text(home, R.id.tvDropoff))
        // Clearing the drop-off removes only its marker; the pickup and the stop remain, in that
        // order.
        assertEquals(listOf(10.80, 10.805), map.markers.map { it.latitude })
        // The fare is requoted for the route that is left, giving $20.83.
        waitUntil { text(home, R.id.tvFare) == "$20.83" }
    }

    @Test
    fun anHourlyPackageIsChosenOnTheTabAndBooked() {
        // The last argument, 300.0, is the fare both vehicles show once this package is applied.
        backend.tripOptions.addPackage("day", "Full day", 1.0, 200.0, true, "USD", 300.0)
        backend.tripOptions.addPackage("2h", "Two hours", 2.0, 30.0, false, "USD", 90.0)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<QUpMap>(R.id.map).moveCamera(LatLng(10.80, 106.70), false)
        val trip = (home as HomeActivity).viewModel.tripViewModel
        // The trip view model's quote must also have arrived before the hourly row is opened.
        waitUntil { text(home, R.id.tvFare) == "$12.50" && trip.getQuoteLiveData().value != null }

        assertTrue(home.findViewById<View>(R.id.tvHourly).performClick())
        val packages = home.findViewById<ListView>(R.id.lv_duration)
        assertEquals(View.VISIBLE, packages.visibility)
        // Two hours is listed at position 0, so position 1 on the next line is Full day.
        assertEquals("Two hours", (packages.adapter.getItem(0) as RatePackage).name)
        packages.performItemClick(null, 1, 1)
        assertTrue(home.findViewById<View>(R.id.btnApplyOptions).performClick())
        // Applying the options closes the options frame and puts the package name on the rate row.
        assertEquals(View.GONE, home.findViewById<View>(R.id.optionsFrame).visibility)
        assertEquals("Full day", text(home, R.id.tvRate))
        waitUntil { vehicles(home) == listOf("Sedan $300.00", "Van $300.00") }

        val book = book(home)
        assertEquals("HOURLY", book.get("typeRate").asString)
        assertEquals("day", book.get("packageRateId").asString)
        // The package fare is sent exactly, with no tolerance.
        assertEquals(300.0, book.getAsJsonObject("bookETA").get("etaFare").asDouble, 0.0)

        // The regular rate ends hourly pricing.
        assertTrue(home.findViewById<View>(R.id.tvRate).performClick())
        assertTrue(home.findViewById<View>(R.id.regular).performClick())
        assertTrue(home.findViewById<View>(R.id.btnApplyOptions).performClick())
        // Choosing the regular rate restores the "Rates" label and switches the trip's pricing
        // mode back to NOW.
        assertEquals("Rates", text(home, R.id.tvRate))
        assertEquals(TripDetails.PricingMode.NOW, trip.pricingMode)
    }

    @Test
    fun aPickupAtTheAirportOffersTheFlightWhichIsLookedUpNotFoundThenAppliedAndBooked() {
        // The airport sits at the pickup point used below, which is what makes the flight row
        // appear.
        backend.tripOptions.addAirport("JFK", 10.80, 106.70)
        backend.tripOptions.addFlight(TripOptionsStandIn.Flight("BA", "123", "London", "LHR", "New York", "JFK", "2030-01-05 15:30"))
        // The booking screen on its own (TransportActivity) hosts the same tab.
        val screen = Robolectric.buildActivity(TransportActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The flight row is hidden until the pickup falls at an airport.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.tvFlight).visibility)
        screen.findViewById<QUpMap>(R.id.map).moveCamera(LatLng(10.801, 106.701), false)
        waitUntil { screen.findViewById<View>(R.id.tvFlight).visibility == View.VISIBLE && text(screen, R.id.tvFare) == "$12.50" }

        assertTrue(screen.findViewById<View>(R.id.tvFlight).performClick())
        // Meet-and-greet is picked before the flight number; the detail screen later shows it at
        // no charge.
        assertTrue(screen.findViewById<View>(R.id.tv_meet_greet).performClick())
        // BA124 is not scheduled: the rider is told, and may type another number.
        screen.findViewById<EditText>(R.id.edt_flight_number).setText("BA124")
        assertTrue(screen.findViewById<View>(R.id.tv_apply).performClick())
        // The not-found answer comes back in an AlertDialog whose standard message view holds the
        // flight_not_found text.
        waitUntil {
            (ShadowDialog.getLatestDialog() as? androidx.appcompat.app.AlertDialog)?.findViewById<TextView>(android.R.id.message)
                ?.text?.toString() == screen.getString(R.string.flight_not_found)
        }
        // Dismissing the dialog keeps the flight form open for a second number.
        ShadowDialog.getLatestDialog().dismiss()
        screen.findViewById<EditText>(R.id.edt_flight_number).setText("BA123")
        assertTrue(screen.findViewById<View>(R.id.tv_apply).performClick())
        // A known number opens a dialog listing matching flights; the test waits for its list.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<ListView>(R.id.lvFlights) != null }
        val picker = ShadowDialog.getLatestDialog()
        // The first listed flight is chosen, then applied in the dialog and in the options frame.
        picker.findViewById<ListView>(R.id.lvFlights).performItemClick(null, 0, 0)
        assertTrue(picker.findViewById<View>(R.id.btnApply).performClick())
        assertTrue(screen.findViewById<View>(R.id.btnApplyOptions).performClick())
        assertEquals("BA123", text(screen, R.id.tvFlight))

        book(screen)
        val detail = Robolectric.buildActivity(MyBookDetailActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // The detail screen joins the meet_greet and no_charge strings with " = ".
        assertEquals("${screen.getString(R.string.meet_greet)} = ${screen.getString(R.string.no_charge)}", text(detail, R.id.tv_flight_info))
        assertEquals("BA123", text(detail, R.id.tv_flight_number))
    }

    @Test
    fun aPromoChosenForTheBookingGoesWithItAndKeepsThePickup() {
        backend.promoWallet.addPromo("RIDE10", "10%", "2020-01-01T00:00:00.000Z", "2099-01-01T00:00:00.000Z")
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val map = home.findViewById<QUpMap>(R.id.map)
        map.moveCamera(LatLng(10.80, 106.70), false)
        waitUntil { text(home, R.id.tvFare) == "$12.50" }

        assertTrue(home.findViewById<View>(R.id.tvPromo).performClick())
        // The promo row starts PromoActivity for a result rather than choosing a code in place.
        val promo = shadowOf(home).nextStartedActivityForResult
        assertEquals(PromoActivity::class.java.name, promo.intent.component!!.className)
        // The result is handed back directly, as an Address whose promotionCode carries the chosen
        // code.
        shadowOf(home).receiveResult(promo.intent, Activity.RESULT_OK, Intent().putExtra("promo", Address(promotionCode = "RIDE10")))
        // A 10% promo on the Sedan's 12.50 gives 12.50 − 1.25 = 11.25.
        waitUntil { text(home, R.id.tvPromo) == "RIDE10" && text(home, R.id.tvFare) == "$11.25" }
        // With a promo applied, moving the map leaves the pickup where it is.
        map.moveCamera(LatLng(10.805, 106.70), false)
        shadowOf(Looper.getMainLooper()).idle()
        // The pickup keeps its earlier coordinates even though the camera moved north.
        assertEquals("10.80000,106.70000", text(home, R.id.tvPickup))

        val book = book(home)
        assertEquals("RIDE10", book.get("promoCode").asString)
        // The discounted fare is what the booking carries, exactly.
        assertEquals(11.25, book.getAsJsonObject("bookETA").get("etaFare").asDouble, 0.0)
    }

    @Test
    fun aBookingPaidByTheWalletItDoesNotCoverOffersTopUp() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<QUpMap>(R.id.map).moveCamera(LatLng(10.80, 106.70), false)
        waitUntil { text(home, R.id.tvFare) == "$12.50" }
        // Cash is the payment shown before any choice.
        assertEquals(home.getString(R.string.payment_cash), text(home, R.id.tvPayment))

        assertTrue(home.findViewById<View>(R.id.tvPayment).performClick())
        val picker = ShadowDialog.getLatestDialog()
        // Position 1 in the methods list is the wallet, as the row's new label confirms.
        picker.findViewById<ListView>(R.id.lvMethods).performItemClick(null, 1, 1)
        assertTrue(picker.findViewById<View>(R.id.btnConfirm).performClick())
        assertEquals(home.getString(R.string.payment_wallet), text(home, R.id.tvPayment))

        assertTrue(home.findViewById<View>(R.id.btnBook).performClick())
        // The signed-in user's wallet is unfunded, so booking stops at a dialog with the
        // payment_wallet_short message.
        waitUntil { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMessage)?.text == home.getString(R.string.payment_wallet_short) }
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnAction).performClick())
        val topUp = shadowOf(home).nextStartedActivity
        assertEquals(TopupActivity::class.java.name, topUp.component!!.className)
        // The top-up screen is told it was opened from booking by the "from" extra being 1.
        assertEquals(1, topUp.getIntExtra("from", 0))

        // Once the wallet covers the fare, the booking goes through and its detail says Wallet.
        backend.setWallet(backend.userId("coastcab", phone)!!, 50.0)
        // Booking now succeeds, and wallet payment travels as type 13.
        assertEquals(13, book(home).get("paymentType").asInt)
        val screen = Robolectric.buildActivity(MyBookDetailActivity::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertEquals(home.getString(R.string.payment_wallet), text(screen, R.id.tvPaymentMethod))
    }

    /** Taps the row, searches the place picker it opens, picks the first match and hands the result back. */
    private fun pickPlace(home: Activity, row: Int, search: String) {
        // The row starts LocationActivity for a result; the picker is then built from that same
        // intent.
        assertTrue(home.findViewById<View>(row).performClick())
        val started = shadowOf(home).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(LocationActivity::class.java, started.intent).setup().get()
        picker.findViewById<EditText>(R.id.edtDestination).setText(search)
        val list = picker.findViewById<ListView>(R.id.lvPlaces)
        // Waits until the typed text has narrowed the place list to exactly one match.
        waitUntil { list.adapter.count == 1 }
        list.performItemClick(null, 0, 0)
        // The picker's own result code and intent are passed back to the home screen as its
        // activity result.
        shadowOf(home).receiveResult(started.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        // Runs the home screen's handling of that result before the caller checks the row.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Books the trip on the screen and returns the booking the stand-in keeps for it. */
    private fun book(activity: Activity): com.google.gson.JsonObject {
        // Uses the screen's own Book button, so whatever the tab holds at that moment is what gets
        // sent.
        assertTrue(activity.findViewById<View>(R.id.btnBook).performClick())
        // The screen shows "Booked: " followed by the booking id once the server accepts it.
        waitUntil { text(activity, R.id.tvBooked).startsWith("Booked: ") }
        // The booking is looked up by that id; !! fails the test if the backend stored none.
        return backend.riderBookings.booking(text(activity, R.id.tvBooked).removePrefix("Booked: "))!!
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The vehicle types offered on the tab, each with its fare. */
    private fun vehicles(activity: Activity) = activity.findViewById<android.view.ViewGroup>(R.id.llVehicles).let { list ->
        (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() }
    }

}
