/*
 * Exercises the delivery receipt fragment under Robolectric in two ways: hosted alone in a bare
 * activity that is handed a built receipt, or reached through sign-in, booking and the My activity
 * list against a local backend. setUp gives each test a freshly started backend and points the app
 * repository at it, and tearDown stops it, so server state never carries between tests. show
 * attaches the fragment and drains the main looper before anything is asserted, and idle keeps
 * draining until a condition holds. The tests compare the fare, order id, stops and tip row with
 * the completion time, then follow rating, e-mail and back navigation through the intents and
 * dialogs these produce.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.App
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.home.singlemenu.MyBookActivity
import com.ralvalix.pegasus.ui.rating.RatingActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStandIn
import java.util.Calendar

/** A delivery's receipt: totals, stops, rating within 72 hours, e-mailing it, back to home. */
@RunWith(RobolectricTestRunner::class)
class DeliveryReceiptTest {
    /**
     * Recreated in setUp for every test; lateinit, so any use before setUp throws instead of
     * reaching an old backend.
     */
    private lateinit var backend: BackendStandIn
    /**
     * A getter rather than a stored value, so each read asks for the current test's application
     * context.
     */
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        backend = BackendStandIn.start(0)
        val repo = App.get(context).component.repository()
        repo.initServer(backend.url)
        // Runs before every test body, so the repository already points at this test's backend URL
        // by the time any screen is built.
        repo.saveServerConfig(backend.url, "local", "coastcab", "US", QueryBuilder.clientId("coastcab"), "", backend.url, backend.url)
    }

    @After
    fun tearDown() {
        backend.stop()
    }

    /**
     * Drains the main looper, then checks done; it repeats with 20 ms pauses until done is true or
     * 30 s of wall time pass, then throws AssertionError. With the default condition it returns
     * after one drain, which is all that synchronous work needs.
     */
    private fun idle(done: () -> Boolean = { true }) {
        val end = System.currentTimeMillis() + 30_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // The pause lets work on other threads, such as backend replies, post to the main
            // looper before the next drain.
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("timed out")
    }

    /**
     * The place label is built from the name, so a stop named X is at "X's place"; all stops share
     * one coordinate. order sets the position: the pickup is 0 and the recipients are 1 and 2.
     */
    private fun stop(name: String, phone: String, order: Int) = DeliveryInfo.DeliveryAddress().apply {
        this.name = name; this.phone = phone; this.order = order; address = Place("$name's place", 37.7, -122.4)
    }

    /**
     * Every field is fixed except completedTime, so a test sets only how far the completion lies
     * from now. The total of 23.5 in USD is why the first test expects "$23.50".
     */
    private fun receipt(completed: Calendar) = BookingAddress().apply {
        bookId = "1001"; currencyISO = "USD"; total = 23.5; transactionStatus = "credit"; driverFirstOrFullName = "Dan"
        completedTime = DateFormatter.format(completed.time)
        deliveryInfo = DeliveryInfo().apply {
            pickup = stop("Sam", "5550100", 0)
            recipients = arrayListOf(stop("Ana", "5550111", 1), stop("Bo", "5550122", 2))
        }
    }

    /**
     * The receipt travels as the "receipt" extra of the host activity's intent. The pair is
     * returned because tests read views through the activity but call menu and back handling on
     * the fragment.
     */
    private fun show(receipt: BookingAddress): Pair<AppCompatActivity, ReceiptDeliveryDetailFragment> {
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java, Intent().putExtra("receipt", receipt))
        // Set on the not-yet-created activity, before setup runs onCreate, so its views inflate
        // with the app theme instead of the default one.
        controller.get().setTheme(R.style.AppTheme)
        val activity = controller.setup().get()
        val fragment = ReceiptDeliveryDetailFragment()
        // commitNow runs the transaction at once, so the fragment's views exist when idle and the
        // assertions run.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return activity to fragment
    }

    @Test
    fun aRecentReceiptIsRatedMailedAndLeftForHome() {
        // Completed one hour ago, well inside the 72 hours, so the tip row should be visible and a
        // rating should be accepted.
        val (a, f) = show(receipt(Calendar.getInstance().apply { add(Calendar.HOUR_OF_DAY, -1) }))
        assertEquals("$23.50", a.findViewById<TextView>(R.id.tv_fare_value).text.toString())
        assertEquals("#1001", a.findViewById<TextView>(R.id.tv_order_id).text.toString())
        // Three children: the pickup plus the two recipients built in receipt.
        assertEquals(3, a.findViewById<LinearLayout>(R.id.llPersonalInfo).childCount)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.viewAddTip).visibility)

        // Stars within 72 hours open the rating screen with them.
        a.findViewById<RatingBar>(R.id.rtbDriver).rating = 4f
        // nextStartedActivity removes the intent it returns from the shadow's queue, so later
        // reads see only later starts.
        val rating = shadowOf(a).nextStartedActivity
        assertEquals(RatingActivity::class.java.name, rating.component?.className)
        // The chosen stars reach the rating screen inside the "MODEL" extra.
        assertEquals(4f, (rating.getSerializableExtra("MODEL") as RatingModel).driverRating)

        // E-mail the receipt: a wrong address keeps Send off; a good one is sent.
        f.onOptionsItemSelected(RoboMenuItem(R.id.actionMail))
        // The dialog is shown through posted work, so the looper is drained before getLatestDialog
        // reads it.
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        val email = dialog.findViewById<EditText>(R.id.edtEmail)
        // An address with nothing after the at sign must leave Send disabled.
        email.setText("ana@")
        assertFalse(dialog.findViewById<Button>(R.id.btnSendEmail).isEnabled)
        email.setText("ana@example.com")
        dialog.findViewById<Button>(R.id.btnSendEmail).performClick()
        // Sending waits on the backend, so the test polls until the confirmation toast appears.
        idle { ShadowToast.getLatestToast() != null }
        assertEquals(context.getString(R.string.send_receipt_ok, "ana@example.com"), ShadowToast.getTextOfLatestToast())
        // The backend recorded exactly one mail, pairing the address with booking "1001".
        assertEquals(listOf("ana@example.com" to "1001"), backend.delivery.mails.toList())

        // The test expects back to return false and a HomeActivity start carrying "from" = 1.
        assertFalse(f.onBackPressed())
        val home = shadowOf(a).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        assertEquals(1, home.getIntExtra("from", 0))
    }

    @Test
    fun anOldReceiptTakesNoTipAndIsNotToday() {
        // The same day of the month, a month ago: not "today", and past the 72 hours for a tip.
        val (a, _) = show(receipt(Calendar.getInstance().apply { add(Calendar.MONTH, -1) }))
        // Subtracting one month keeps the day of the month, so a match on the date alone is not
        // enough to be "today".
        assertFalse(a.findViewById<TextView>(R.id.tv_time).text.contains(context.getString(R.string.today)))
        // Past 72 hours the tip row is gone, while the fare is still shown.
        assertEquals(View.GONE, a.findViewById<View>(R.id.viewAddTip).visibility)
        assertTrue(a.findViewById<TextView>(R.id.tv_fare_value).text.isNotEmpty())

        // Tomorrow's date a year ago is not "Tomorrow"; a shop-for-you receipt naming no merchant shows its stops.
        val (b, _) = show(receipt(Calendar.getInstance().apply { add(Calendar.DATE, 1); add(Calendar.YEAR, -1) }).apply {
            // deliveryInfo is nullable in its type, so the non-null assertion is needed even
            // though receipt always sets it; an empty merchant list still gives three stop rows.
            deliveryInfo!!.isShopForYou = true; deliveryInfo!!.merchants = arrayListOf()
        })
        assertFalse(b.findViewById<TextView>(R.id.tv_time).text.contains(context.getString(R.string.tomorrow)))
        assertEquals(3, b.findViewById<LinearLayout>(R.id.llPersonalInfo).childCount)
    }

    @Test
    fun aFinishedDeliveryOpensItsReceiptFromMyActivityWithItsServicesAndPoints() {
        backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 3, null)
        // One additional service priced at 3.0, which the receipt should show as "$3.00".
        serveDeliveries(backend, mapOf("Helper" to 3.0))
        backend.setAppConfig("coastcab_p", backend.url, false)
        signInOnScreen(backend, "6502530166")
        val bookId = placeDelivery(backend, openDeliveryFromHome())
        backend.delivery.complete(bookId) // the driver delivered it, paid in cash
        // Payment type 1 is set on the stored order, and the receipt is then expected to show
        // "Cash".
        backend.delivery.order(bookId)!!.addProperty("paymentType", 1)

        val myActivity = Robolectric.buildActivity(MyBookActivity::class.java).setup().get()
        val list = myActivity.findViewById<RecyclerView>(R.id.rvBookings)
        waitFor("My activity") { list.adapter?.itemCount == 1 }
        // Tapping the row starts MyBookDetailActivity; its intent is reused below, so the detail
        // screen gets exactly the extras the list sent.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val opened = shadowOf(myActivity).nextStartedActivity
        assertEquals(MyBookDetailActivity::class.java.name, opened.component!!.className)
        val a = Robolectric.buildActivity(MyBookDetailActivity::class.java, opened).setup().get()
        // The cast fails the test if contentFrame holds any other fragment.
        val f = a.supportFragmentManager.findFragmentById(R.id.contentFrame) as ReceiptDeliveryDetailFragment
        assertEquals("#$bookId", a.findViewById<TextView>(R.id.tv_order_id).text.toString())
        // The expected fare is read back from the order's bookETA.etaFare, so the test follows
        // whatever the backend quoted.
        val fare = backend.delivery.order(bookId)!!.getAsJsonObject("bookETA").get("etaFare").asDouble
        assertEquals(CurrencyFormatter.format("USD", fare), a.findViewById<TextView>(R.id.tv_fare_value).text.toString())
        val service = a.findViewById<LinearLayout>(R.id.llServices).getChildAt(0)
        assertEquals("Helper", service.findViewById<TextView>(R.id.tvAddlServiceName).text.toString())
        assertEquals("$3.00", service.findViewById<TextView>(R.id.tvAddlServiceValue).text.toString())
        assertEquals(context.getString(R.string.points_type_earn), a.findViewById<TextView>(R.id.tvPoint).text.toString())
        // Earned points are "+" plus the fare cut to an integer: a fare of 12.75 is expected as
        // "+12".
        assertEquals(context.getString(R.string.points, "+" + fare.toInt()), a.findViewById<TextView>(R.id.tvPointValue).text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.viewAddTip).visibility)
        assertEquals("Cash", a.findViewById<TextView>(R.id.tv_partial_payment).text.toString())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tv_partial_payment).visibility)

        f.onOptionsItemSelected(RoboMenuItem(R.id.actionMail))
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtEmail).setText("ana@example.com")
        dialog.findViewById<Button>(R.id.btnSendEmail).performClick()
        // Here the test waits on the backend's mail record rather than on a toast.
        idle { backend.delivery.mails.isNotEmpty() }
        assertEquals(listOf("ana@example.com" to bookId), backend.delivery.mails.toList())

        // A rating sent on the rating screen shows on the receipt.
        a.findViewById<RatingBar>(R.id.rtbDriver).rating = 4f
        // The rating screen is started for a result; the test builds it from that intent, submits,
        // and waits until it finishes.
        val rating = Robolectric.buildActivity(RatingActivity::class.java, shadowOf(a).nextStartedActivityForResult.intent).setup().get()
        rating.findViewById<View>(R.id.btnSubmit).performClick()
        idle { rating.isFinishing }
        assertEquals(4, backend.booking(bookId)!!.rating)
        // Once the rating is stored, the receipt shows it as rated and hides the tip row.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.viewRatted).visibility)
        assertEquals(View.GONE, a.findViewById<View>(R.id.viewAddTip).visibility)
    }
}
