package unnamed

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.qupworld.mapprovider.map.QUpMap
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.signin.SignInActivity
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
import java.util.Calendar

/** The booking tab of the home screen, signed in against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BookingTabTest {
    private lateinit var backend: BackendStandIn
    private lateinit var repo: AppRepository
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val phone = "6502530001"

    @Before
    fun setUp() {
        backend = BackendStandIn.start(0)
        backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 2, null)
        backend.setAppConfig("coastcab_p", backend.url, false)
        repo = pointAppAt(backend, context)
        signIn()
        backend.rideBooking.addVehicle(RideBookingStandIn.Vehicle("Sedan", 10.80, 106.70, 12.5, 1.0, "USD"))
        backend.rideBooking.addVehicle(RideBookingStandIn.Vehicle("Van", 10.81, 106.70, 20.0, 1.5, "USD"))
    }

    @After
    fun tearDown() {
        repo.clearRemoteSession()
        backend.stop()
    }

    @Test
    fun theMapPinSetsThePickupShowsVehiclesAndFareThenARideIsBookedNow() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<QUpMap>(R.id.map).moveCamera(LatLng(10.801, 106.701), false)
        assertEquals("10.80100,106.70100", text(home, R.id.tvPickup))
        waitUntil { text(home, R.id.tvVehicles) == "Sedan, Van" }
        waitUntil { text(home, R.id.tvFare) == "USD 12.5" }

        assertTrue(home.findViewById<View>(R.id.btnBook).performClick())
        waitUntil { text(home, R.id.tvBooked).startsWith("Booked: ") }
        val book = backend.riderBookings.booking(text(home, R.id.tvBooked).removePrefix("Booked: "))!!
        assertEquals("Sedan", book.get("vehicleType").asString)
        assertEquals("Now", book.get("pickupTime").asString)
        val detail = shadowOf(home).nextStartedActivity
        assertEquals(MyBookDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(book.get("bookId").asString, detail.getStringExtra("bookId"))
    }

    @Test
    fun aRideIsScheduledForTwoPersonsThenBookedForThatTime() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<QUpMap>(R.id.map).moveCamera(LatLng(10.80, 106.70), false)
        waitUntil { text(home, R.id.tvFare) == "USD 12.5" }

        assertTrue(home.findViewById<View>(R.id.tv_passenger).performClick())
        val counts = ShadowDialog.getLatestDialog()
        assertTrue(counts.findViewById<View>(R.id.tvIncreasePerson).performClick())
        assertTrue(counts.findViewById<View>(R.id.btnCountOk).performClick())
        assertEquals("2", text(home, R.id.tv_passenger))

        assertTrue(home.findViewById<View>(R.id.tv_time).performClick())
        val sheet = ShadowDialog.getLatestDialog()
        sheet.findViewById<DatePicker>(R.id.datePicker).updateDate(2030, 0, 5)
        sheet.findViewById<TimePicker>(R.id.timePicker).apply { hour = 15; minute = 30 }
        assertTrue(sheet.findViewById<View>(R.id.btnConfirmTime).performClick())
        val time = Calendar.getInstance().apply { set(2030, 0, 5, 15, 30, 0) }.time
        assertEquals(DateFormatter.format(time, false), text(home, R.id.tv_time))

        assertTrue(home.findViewById<View>(R.id.btnBook).performClick())
        waitUntil { text(home, R.id.tvBooked).startsWith("Booked: ") }
        val book = backend.riderBookings.booking(text(home, R.id.tvBooked).removePrefix("Booked: "))!!
        assertEquals("2030-01-05 15:30", book.get("pickupTime").asString)
        assertEquals(2, book.get("paxNumber").asInt)
    }

    @Test
    fun withNoVehicleNearThePickupTheRiderIsToldAndTheServerRefusesTheBooking() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        home.findViewById<QUpMap>(R.id.map).moveCamera(LatLng(21.0, 105.8), false)
        waitUntil { text(home, R.id.tvVehicles) == home.getString(R.string.booking_no_vehicle) }

        val vm = (home as HomeActivity).viewModel
        assertTrue(home.findViewById<View>(R.id.btnBook).performClick())
        waitUntil { (vm.error.value as? ApiException)?.code == "BOOKING_REFUSED" }
        assertEquals("", text(home, R.id.tvBooked))
    }

    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun signIn() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        assertTrue(signIn.findViewById<View>(R.id.btnSignInStart).performClick())
        waitUntil { signIn.viewModel.selectedCountry.value?.mCountryISO == "US" }
        signIn.findViewById<EditText>(R.id.edtSignInPhone).setText(phone)
        assertTrue(signIn.findViewById<View>(R.id.btnSignInNext).performClick())
        waitUntil { signIn.viewModel.stepState.value == 2 }
        signIn.findViewById<EditText>(R.id.edtSignInCode).setText(backend.sentCode(phone)!!)
        assertTrue(signIn.findViewById<View>(R.id.btnSignInVerify).performClick())
        waitUntil { shadowOf(signIn).nextStartedActivity?.component?.className == HomeActivity::class.java.name }
    }

    private fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
        }
    }
}
