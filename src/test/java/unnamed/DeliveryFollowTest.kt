/*
 * Drives the delivery-follow screen under Robolectric against a local backend. Each test signs a
 * rider in on screen and seeds bookings on both the backend and the app repository. It then opens
 * MyBookDetailActivity and checks its views, the activities it starts and the dialogs it raises.
 * setUp depends on order: the fleet and its settings exist before the app config points at the
 * backend, pointAppAt and the on-screen sign-in follow, and only then can the rider's backend id
 * be read. tearDown clears the remote session before the backend stops. The last test instead
 * places a real order from the home tab and follows it through My activity.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.common.collect.Iterables
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.ui.book.cancel.CancelActivity
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.home.singlemenu.MyBookActivity
import com.ralvalix.pegasus.ui.package_info_detail.PackageInfoDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendStandIn
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/** Following a delivery (DeliveryDetailFragment in the booking screen), cancelling it, and the user-id rule. */
@RunWith(RobolectricTestRunner::class)
class DeliveryFollowTest {
    private lateinit var backend: BackendStandIn
    private lateinit var repo: AppRepository
    private lateinit var userId: String
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        backend = BackendStandIn.start(0)
        // The settings are assigned before the app config and the sign-in run, so both see a fleet
        // whose booking settings have trackLink on.
        backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 3, "s3cret").settings =
            JsonParser.parseString("""{"booking":{"trackLink":true}}""").asJsonObject
        backend.setAppConfig("coastcab_p", backend.url, false)
        repo = pointAppAt(backend, context)
        signInOnScreen(backend, "6502530002")
        // The !! fails setup at once if the sign-in left no rider for this phone; every booking
        // below is filed under this id.
        userId = backend.userIdOf("coastcab", "6502530002")!!
    }

    @After
    fun tearDown() {
        repo.clearRemoteSession()
        backend.stop()
    }

    /**
     * Writes one booking JSON twice: to the backend's rider bookings, so cancel calls find a
     * record, and as a Gson-parsed Book to the repository, where the screen reads it. The shop
     * text is spliced raw at the head of deliveryInfo, so it must be empty or end with a comma.
     * Every booking has one pickup and two recipients, hence three stop rows.
     */
    private fun delivery(id: String, status: Int, pickUpTime: String = "2020-03-02T08:30:00.000Z", shop: String = ""): Book {
        val json = """{"bookId":"$id","fleetId":"coastcab","status":$status,"currencyISO":"USD",
            "pickup":{"address":"1 Harbor Rd"},"bookETA":{"etaFare":14.5,"promoCode":"SHIP5"},
            "pickUpTime":"$pickUpTime","paymentType":1,
            "deliveryInfo":{$shop"pickup":{"name":"Ann","address":{"address":"1 Harbor Rd"}},
              "recipients":[{"name":"Bob","address":{"address":"9 Dune Ave"}},{"name":"Cy","address":{"address":"4 Pier St"}}]}}"""
        backend.riderBookings.addBooking(userId, JsonParser.parseString(json).asJsonObject)
        return Gson().fromJson(json, Book::class.java).also { repo.saveBook(it) }
    }

    @Test
    fun aDeliveryShowsItsStopsAndIsCancelledThroughTheCancelScreen() {
        // Booked for tomorrow's date a year on: not "Tomorrow".
        val pickUp = Calendar.getInstance().apply { add(Calendar.DATE, 1); add(Calendar.YEAR, 1) }.time
        // The literal 'Z' only holds because the formatter is set to UTC; in the default zone the
        // stored instant would shift by the local offset.
        delivery("D1", 1, SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(pickUp))
        val screen = Robolectric.buildActivity(MyBookDetailActivity::class.java,
            Intent(context, MyBookDetailActivity::class.java).putExtra("bookId", "D1")).setup().get()
        // The order id is shown behind a '#'.
        assertEquals("#D1", screen.findViewById<TextView>(R.id.tv_order_id).text.toString())
        assertFalse(screen.findViewById<TextView>(R.id.tv_time).text.contains(context.getString(R.string.tomorrow)))
        assertEquals("SHIP5", screen.findViewById<TextView>(R.id.tv_promo_code).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.viewBottom).visibility)
        val stops = screen.findViewById<LinearLayout>(R.id.llPersonalInfo)
        assertEquals(3, stops.childCount) // pickup, then the two recipients

        stops.getChildAt(2).performClick() // the second recipient opens its package, index 1
        val pkg = shadowOf(screen).nextStartedActivity
        assertEquals(PackageInfoDetailActivity::class.java.name, pkg.component?.className)
        assertEquals(1, pkg.getIntExtra("index", -1))

        screen.findViewById<View>(R.id.btn_cancel).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("Do you want to cancel this order?", sheet.findViewById<TextView>(R.id.tv_content_mess).text.toString())
        sheet.findViewById<Button>(R.id.btnNo).performClick() // relabelled "Yes"
        val cancel = shadowOf(screen).nextStartedActivity
        assertEquals("D1", cancel.getStringExtra("bookId"))
        // Besides the booking id, the cancel screen gets an extra telling it this booking is a
        // delivery.
        assertTrue(cancel.getBooleanExtra("isDelivery", false))

        val cancelScreen = Robolectric.buildActivity(CancelActivity::class.java, cancel).setup().get()
        // The confirm button only shows once the cancel fee has loaded, so its visibility is the
        // signal to wait on.
        waitFor("the cancel fee") { cancelScreen.findViewById<View>(R.id.btnConfirmCancel).visibility == View.VISIBLE }
        assertTrue(cancelScreen.findViewById<TextView>(R.id.tvCancelFee).text.startsWith("Cancel"))
        cancelScreen.findViewById<View>(R.id.btnConfirmCancel).performClick()
        waitFor("the cancel") { cancelScreen.isFinishing }
        // The backend's own record must be flagged cancelled, which shows the cancel went over the
        // network and not only into the repository.
        assertTrue(backend.riderBookings.booking("D1")!!.get("cancelled").asBoolean)
        assertTrue(screen.isFinishing) // the booking is gone: its screen closes too
    }

    @Test
    fun aDeliveryOnBoardOffersNoCancelAndAMissingOneClosesItsScreen() {
        // Status 2 is the on-board case named by this test, and for it the cancel button must be
        // hidden.
        delivery("D2", 2, shop = """"isShopForYou":true,"merchants":[],""") // shop for you, no merchant named
        val onBoard = Robolectric.buildActivity(MyBookDetailActivity::class.java,
            Intent(context, MyBookDetailActivity::class.java).putExtra("bookId", "D2")).setup().get()
        assertEquals(View.GONE, onBoard.findViewById<View>(R.id.btn_cancel).visibility)
        assertEquals(3, onBoard.findViewById<LinearLayout>(R.id.llPersonalInfo).childCount)

        // Deleting the booking from the repository alone, with no action on the screen, must clear
        // the fragment's current book and finish the activity.
        repo.deleteBook(repo.getBookById("D2"))
        val fragment = onBoard.supportFragmentManager.findFragmentById(R.id.contentFrame) as DeliveryDetailFragment
        assertEquals(null, fragment.getCurrentBook())
        assertTrue(onBoard.isFinishing)
    }

    @Test
    fun userIdPredicateMatchesTheSignedInUserById() {
        // The signed-in user is saved with id u-7, so the third list element carries that id.
        repo.saveUserInfo(User().apply { userId = "u-7"; fleetId = "coastcab" })
        val users = listOf(null, User().apply { userId = "u-1" }, repo.userInfo)
        // The null first element reaches the predicate before the match, so the predicate must
        // return false on null rather than throw. find returns the list element itself, hence
        // assertSame.
        assertSame(users[2], Iterables.find(users, UserIdPredicate("u-7")))
        assertFalse(UserIdPredicate("u-7").apply(null))
        // No element has id u-9, so any is false.
        assertFalse(Iterables.any(users, UserIdPredicate("u-9")))
    }

    /**
     * The fixed qualifiers give a known window height for the bounds check on the stop rows.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun anOrderPlacedFromTheHomeTabIsInMyActivityAndFollowedWithItsRecipientsInView() {
        serveDeliveries(backend)
        // placeDelivery returns the new booking's id, which the follow screen must show behind a
        // '#'.
        val bookId = placeDelivery(backend, openDeliveryFromHome())

        val myActivity = Robolectric.buildActivity(MyBookActivity::class.java).setup().get()
        val list = myActivity.findViewById<RecyclerView>(R.id.rvBookings)
        // The list fills from the network, so the test polls until exactly one row is there.
        waitFor("My activity") { list.adapter?.itemCount == 1 }
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("1 Market St", row.findViewById<TextView>(R.id.tvItemPickup).text.toString()) // the sender's address
        row.performClick()
        val follow = Robolectric.buildActivity(MyBookDetailActivity::class.java, shadowOf(myActivity).nextStartedActivity).setup().get()
        assertEquals("#$bookId", follow.findViewById<TextView>(R.id.tv_order_id).text.toString())
        assertTrue(follow.findViewById<TextView>(R.id.tv_fare).text.startsWith("$"))
        // The sender and the recipient lie within the screen.
        val stops = follow.findViewById<LinearLayout>(R.id.llPersonalInfo)
        // This order has a single recipient, so there are two stop rows.
        assertEquals(2, stops.childCount)
        val screen = follow.window.decorView.height
        for (i in 0 until stops.childCount) {
            val at = IntArray(2).also { stops.getChildAt(i).getLocationInWindow(it) }
            // Each row's bottom edge, its window y plus its height, must not pass the decor view's
            // height.
            assertTrue("stop $i at ${at[1]} of $screen", at[1] + stops.getChildAt(i).height <= screen)
        }

        follow.findViewById<View>(R.id.btn_cancel).performClick()
        // Confirming the same dialog as in the first test starts the cancel screen.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnNo).performClick()
        val cancelScreen = Robolectric.buildActivity(CancelActivity::class.java, shadowOf(follow).nextStartedActivity).setup().get()
        waitFor("the cancel fee") { cancelScreen.findViewById<View>(R.id.btnConfirmCancel).visibility == View.VISIBLE }
        // Here the fee must be shown as a dollar amount.
        assertTrue(cancelScreen.findViewById<TextView>(R.id.tvCancelFee).text.contains("$"))
    }
}
