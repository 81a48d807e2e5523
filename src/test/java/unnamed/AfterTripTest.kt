package unnamed

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.RatingBar
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qupworld.coastcab.R
import com.google.gson.JsonParser
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.payment_completed.PaymentCompletedActivity
import com.ralvalix.pegasus.ui.payment_pending.PaymentPendingActivity
import com.ralvalix.pegasus.ui.rating.RatingActivity
import com.ralvalix.pegasus.ui.receipt.ReceiptActivity
import com.ralvalix.pegasus.ui.wallet.topup.TopupActivity
import kotlinx.coroutines.runBlocking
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
import stubs.backend.BookingsStandIn

/** After the trip, through the screens, against the backend stand-in with a signed-in passenger. */
@RunWith(RobolectricTestRunner::class)
class AfterTripTest {
    /**
     * A new instance is made in every setUp, so no booking, wallet balance or alert carries over
     * from one test into the next.
     */
    private lateinit var backend: BackendStandIn
    private lateinit var repo: AppRepository
    private lateinit var userId: String
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp(): Unit = runBlocking {
        backend = BackendStandIn.start(0)
        // The fleet takes payments in the app and has a wallet.
        backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 3, "s3cret").settings =
            com.google.gson.JsonParser.parseString("{payment:{active:true},wallet:{active:true}}").asJsonObject
        repo = pointAppAt(backend, context)
        // A user with fleet coastcab and phone 5550100 is stored before sign-in, with a
        // placeholder id because the real one does not exist yet.
        saveUser("pending")
        signInByPhone(repo, backend, "5550100")
        userId = backend.userIdOf("coastcab", "5550100")!!
        saveUser(userId)
        // b1 is the booking most tests open; its 12.5 is what the screens show as $12.50.
        backend.addBooking("b1", "coastcab", userId, 12.5)
        // addBooking returns the booking, so an explicit Unit ends the block to make runBlocking's
        // result match setUp's declared Unit return type.
        Unit
    }

    @After
    fun tearDown() {
        repo.clearRemoteSession()
        backend.stop()
    }

    @Test
    fun tripCompletedPaysFromTheWalletThenSendsTheNoteAndShowsWhatElseIsUnpaid() {
        // A second unpaid booking of 8.0 is what the ticket counts as "1 more booking is unpaid".
        backend.addBooking("b2", "coastcab", userId, 8.0)
        // 20.0 in the wallet covers b1: 20.0 − 12.5 leaves the 7.5 asserted after paying.
        backend.setWallet(userId, 20.0)
        // 13 is the payment type these tests set whenever the wallet is meant to pay the booking.
        backend.booking("b1")!!.paymentType = 13
        val activity = completed("b1")
        waitFor("ticket") { activity.text(R.id.tvAmount) == "$12.50" }
        assertEquals("Dana Driver", activity.text(R.id.tvDriver))
        waitFor("other unpaid booking") { activity.text(R.id.tvPending) == "1 more booking is unpaid" }

        activity.click(R.id.btnPay)
        // The note sheet appears only after the payment, so the balances are read right after it
        // without another wait.
        waitFor("note sheet") { (ShadowDialog.getLatestDialog() as? BottomSheetDialog)?.findViewById<View>(R.id.edtNote) != null }
        assertEquals(0.0, backend.booking("b1")!!.pending, 0.0)
        assertEquals(7.5, backend.wallet(userId), 0.0)
        val note = latestSheet()
        note.findViewById<EditText>(R.id.edtNote)!!.setText("Left my umbrella")
        // "Left my umbrella" is 16 characters, shown against the 1000 allowed.
        assertEquals("16/1000", (note.findViewById<TextView>(R.id.tvLength))!!.text.toString())
        note.findViewById<View>(R.id.btnSubmit)!!.performClick()
        waitFor("note") { backend.booking("b1")!!.note == "Left my umbrella" }
        // After the note is sent, the latest dialog is no longer the note sheet but the
        // payment-done alert.
        val done = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        assertEquals(context.getString(R.string.payment_done), done.findViewById<TextView>(android.R.id.message)!!.text.toString())

        // The unpaid-count line opens the pending list; the started intent is then used to build
        // that screen directly.
        activity.findViewById<View>(R.id.tvPending).performClick()
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(PaymentPendingActivity::class.java.name, next.component!!.className)
        val list = Robolectric.buildActivity(PaymentPendingActivity::class.java, next).setup().get().findViewById<ListView>(R.id.lvPending)
        assertEquals(1, list.adapter.count)   // b2 only: b1 is paid
        // Tapping the only row pays b2, which keeps the payment type addBooking gave it.
        list.performItemClick(null, 0, 0)
        waitFor("b2 paid") { backend.booking("b2")!!.pending == 0.0 }
    }

    @Test
    fun aShortWalletIsRefusedWith519AndAnotherFailureIsRetried() {
        // 5.0 is below b1's 12.5, so the payment is refused (the 519 of the test name) before any
        // money moves.
        backend.setWallet(userId, 5.0)
        backend.booking("b1")!!.paymentType = 13
        val activity = completed("b1")
        waitFor("ticket") { activity.text(R.id.tvAmount) == "$12.50" }
        activity.click(R.id.btnPay)
        waitFor("refusal") { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val refused = latestSheet()
        assertEquals(context.getString(R.string.payment_wallet_short), refused.findViewById<TextView>(R.id.tvMessage)!!.text.toString())
        // Neither the booking's pending amount nor the wallet changed after the refusal.
        assertEquals(12.5, backend.booking("b1")!!.pending, 0.0)
        assertEquals(5.0, backend.wallet(userId), 0.0)
        refused.cancel()

        // A payment type changed on the server only shows once the ticket is fetched again, so the
        // view model is asked to refetch it directly.
        backend.booking("b1")!!.paymentType = 1
        activity.viewModel.getTicketDetailFromServer("b1")
        waitFor("cash") { activity.text(R.id.tvMethod) == "Cash" }
        // The next payment attempt on b1 is answered with 521; the retry further down is then
        // accepted.
        backend.refuseNextPayment("b1", 521)
        activity.click(R.id.btnPay)
        // The refused sheet was cancelled but can still be the latest dialog, so the wait also
        // requires a different sheet.
        waitFor("failure") { ShadowDialog.getLatestDialog() !== refused && ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val failed = latestSheet()
        assertEquals(context.getString(R.string.payment_failed), failed.findViewById<TextView>(R.id.tvMessage)!!.text.toString())
        failed.findViewById<View>(R.id.btnAction)!!.performClick()
        waitFor("paid on retry") { backend.booking("b1")!!.pending == 0.0 }
        // On this failure sheet the close icon stays hidden, leaving retry as the way forward.
        assertEquals(View.GONE, failed.findViewById<View>(R.id.imvClose)!!.visibility)
    }

    @Test
    fun theMethodChangesOverTheSocket() {
        // The saved card becomes the third choice, after cash and the wallet.
        backend.addCard(userId, "tok-1", "****4242", "Visa")
        val activity = completed("b1")
        waitFor("ticket") { activity.text(R.id.tvMethod) == "Cash" }
        activity.click(R.id.btnChangeMethod)
        waitFor("methods") { ShadowDialog.getLatestDialog() is BottomSheetDialog }
        val picker = latestSheet()
        val list = picker.findViewById<ListView>(R.id.lvMethods)!!
        val confirm = picker.findViewById<View>(R.id.btnConfirm)!!
        assertEquals(3, list.count)   // cash, the wallet and the card
        assertTrue(!confirm.isEnabled)
        // The last row is the card just added.
        list.performItemClick(null, list.count - 1, 0)
        assertTrue(confirm.isEnabled)
        confirm.performClick()
        // The card's token reaching the booking shows the change arrived; payment type 2 and the
        // card label on screen are checked after it.
        waitFor("changed") { backend.booking("b1")!!.localToken == "tok-1" }
        assertEquals(2, backend.booking("b1")!!.paymentType)
        assertEquals("Visa ****4242", activity.text(R.id.tvMethod))
    }

    @Test
    fun sosAndSmsReachTheContactsAndCallOptionsFollowTheFleetFlags() {
        backend.addContact(userId, "Sam", "5550199")
        // Call-center VoIP on and mobile calling off; the two call buttons must follow these
        // flags.
        repo.saveConfigSettings(CallCenterSettings(true, "700", CallCenterSettings.Passenger(callCCVoip = true, callCCMobile = false)))
        // With location allowed and a last known GPS fix of 10.5, 20.25, the SOS alert carries
        // those coordinates, as the asserted alert text shows.
        shadowOf(context as Application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 10.5; longitude = 20.25
        })
        val activity = completed("b1")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnCallVoip).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnCallMobile).visibility)
        // The SMS button shows only once the passenger's contacts have loaded, here the single
        // contact added for Sam.
        waitFor("contacts") { activity.findViewById<View>(R.id.btnSms).visibility == View.VISIBLE }

        activity.click(R.id.btnSos)
        activity.click(R.id.btnSms)
        waitFor("alerts") { backend.alerts.size == 2 }
        assertTrue(backend.alerts.contains("sos $userId 10.5,20.25 Emergency during booking b1"))
        assertTrue(backend.alerts.contains("sms 5550199 b1"))
    }

    @Test
    fun ratingRatesTheDriverOrSkipsTheReminder() {
        // The receipt comes straight from the repository, not from a screen, and only serves to
        // build the rating screen's model.
        val receipt = runBlocking { repo.fetchTicketDetail(hashMapOf<String, Any?>("bookId" to "b1", "fleetId" to "coastcab")) }.response
        val intent = android.content.Intent(context, RatingActivity::class.java).putExtra("MODEL", RatingModel(receipt, 4f, -1.0, -1))
        val rating = Robolectric.buildActivity(RatingActivity::class.java, intent).setup().get()
        rating.findViewById<EditText>(R.id.edtComment).setText("Smooth ride")
        rating.click(R.id.btnSubmit)
        // The screen finishes once the rating has been sent, so finishing is the signal to wait
        // on.
        waitFor("rated") { rating.isFinishing }
        assertEquals(4, backend.booking("b1")!!.rating)
        assertEquals("Smooth ride", backend.booking("b1")!!.ratingComment)
        assertEquals(Activity.RESULT_OK, shadowOf(rating).resultCode)

        // A second rating screen from the same intent, whose rating bar starts at the model's 4.
        val skipping = Robolectric.buildActivity(RatingActivity::class.java, intent).setup().get()
        assertEquals(4f, skipping.findViewById<RatingBar>(R.id.rtbDriver).rating, 0f)
        skipping.click(R.id.btnSkip)
        waitFor("skipped") { skipping.isFinishing }
        assertTrue(backend.booking("b1")!!.reminderSkipped)
        // Skipping is recorded both on the server and in the local preferences.
        assertTrue(repo.localDataSource.prefs.getBoolean("ratingClosed", false))
    }

    @Test
    fun theReceiptShowsTheFinishedBooking() {
        val receipt = Robolectric.buildActivity(ReceiptActivity::class.java, ReceiptActivity.newIntent(context, "b1")).setup().get()
        waitFor("receipt") { receipt.text(R.id.tvTotal) == "$12.50" }
        assertEquals("Booking #b1", receipt.text(R.id.tvBookId))
        assertEquals("Dec 14, 2026 10:00", receipt.text(R.id.tvTime))
        assertEquals("Pending", receipt.text(R.id.tvStatus))
        assertEquals(View.VISIBLE, receipt.findViewById<View>(R.id.btnRate).visibility)
        // Opening the receipt also left its data in the repository, readable without another
        // fetch.
        assertEquals(12.5, repo.getBookReceipt("b1")!!.total, 0.0)
    }

    @Test
    fun pendingPaymentsListTheUnpaidBookingsAndPayOne() {
        backend.addBooking("b2", "coastcab", userId, 8.0)
        // b3 is fully paid (3.0 of 3.0) and drops out of the list, leaving b1 and b2.
        backend.addBooking("b3", "coastcab", userId, 3.0).paid = 3.0
        // With 2.0 of its 8.0 paid, b2 shows $6.00 left and "Partly paid".
        backend.booking("b2")!!.paid = 2.0
        val activity = Robolectric.buildActivity(PaymentPendingActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.lvPending)
        waitFor("two unpaid") { list.adapter?.count == 2 }
        // Row 1 is b2, so b1 comes first in the list.
        val row = list.adapter.getView(1, null, list)
        assertEquals("#b2", row.findViewById<TextView>(R.id.tvBookId).text.toString())
        assertEquals("$6.00", row.findViewById<TextView>(R.id.tvAmount).text.toString())
        assertEquals("Partly paid", row.findViewById<TextView>(R.id.tvStatus).text.toString())

        list.performItemClick(row, 1, 0)
        // Paying b2 leaves b1 as the only row.
        waitFor("paid, one left") { list.adapter.count == 1 }
        assertEquals(0.0, backend.booking("b2")!!.pending, 0.0)
    }

    @Test
    fun aFinishedTripInMyBookingsOpensItsReceipt() {
        // A finished booking opened from My bookings goes to its receipt rather than to the
        // booking's detail screen.
        val opened = openFromMyBookings("b1")
        assertEquals(ReceiptActivity::class.java.name, opened.component!!.className)
        val receipt = Robolectric.buildActivity(ReceiptActivity::class.java, opened).setup().get()
        waitFor("receipt") { receipt.text(R.id.tvTotal) == "$12.50" }
    }

    @Test
    fun aFollowedBookingThatCompletesOpensItsPayment() {
        // r1 exists only on the server, with status 1 and a fare of 9.0, and is followed from My
        // bookings.
        backend.riderBookings.addBooking(userId, JsonParser.parseString("""{"bookId":"r1","fleetId":"coastcab","status":1,"currencyISO":"USD","pickup":{"address":"1 Harbor Rd"},
            "bookETA":{"etaFare":9.0},"pickUpTime":"2026-12-15T08:30:00.000Z","paymentType":1,"plateNumber":"7ABC123"}""").asJsonObject)
        val detail = Robolectric.buildActivity(MyBookDetailActivity::class.java, openFromMyBookings("r1")).setup().get()
        // Completing r1 on the server must by itself make the open detail screen start the payment
        // screen.
        backend.setBookingStatus("r1", BookingsStandIn.COMPLETED)
        waitFor("the payment screen") { shadowOf(detail).peekNextStartedActivity() != null }
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(PaymentCompletedActivity::class.java.name, next.component!!.className)
        assertEquals("r1", next.getStringExtra("bookId"))
        val list = Robolectric.buildActivity(PaymentPendingActivity::class.java).setup().get().findViewById<ListView>(R.id.lvPending)
        // The list then holds b1 and r1.
        waitFor("b1 and r1 unpaid") { list.adapter?.count == 2 }
        // Row 1 shows a time, taken from r1's pickup time.
        assertTrue(list.adapter.getView(1, null, list).findViewById<TextView>(R.id.tvTime).text.isNotEmpty())
    }

    @Test
    fun aTopUpIsWhatPaysATripByWalletAfterwards() {
        backend.booking("b1")!!.paymentType = 13
        // The card on file is set to accept the top-up charge.
        backend.promoWallet.setCardPays(userId, true)
        val topUp = Robolectric.buildActivity(TopupActivity::class.java, TopupActivity.newIntent(context, "USD")).setup().get()
        topUp.findViewById<EditText>(R.id.edtAmount).setText("42.50")
        topUp.click(R.id.btnTopup)
        // The typed 42.50 lands as 42.5 in the wallet; paying b1 from it then leaves 42.5 − 12.5 =
        // 30.0.
        waitFor("the top-up") { backend.wallet(userId) == 42.5 }
        val activity = completed("b1")
        waitFor("ticket") { activity.text(R.id.tvAmount) == "$12.50" }
        activity.click(R.id.btnPay)
        waitFor("paid") { backend.booking("b1")!!.pending == 0.0 }
        assertEquals(30.0, backend.wallet(userId), 0.0)
    }

    @Test
    fun anUnpaidWalletBookingPaidFromTheListDebitsTheWallet() {
        backend.setWallet(userId, 20.0)
        backend.booking("b1")!!.paymentType = 13
        val activity = Robolectric.buildActivity(PaymentPendingActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.lvPending)
        waitFor("the unpaid booking") { list.adapter?.count == 1 }
        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        waitFor("paid") { backend.booking("b1")!!.pending == 0.0 }
        // 20.0 − 12.5 = 7.5 is left after the list pays b1 from the wallet.
        assertEquals(7.5, backend.wallet(userId), 0.0)
        // The booking keeps payment type 13, so paying from the list did not switch the method.
        assertEquals(13, backend.booking("b1")!!.paymentType)
    }

    /**
     * Opens the payment screen of a completed booking through the screen's own intent builder;
     * callers then wait for the ticket to load.
     */
    private fun completed(bookId: String) =
        Robolectric.buildActivity(PaymentCompletedActivity::class.java, PaymentCompletedActivity.newIntent(context, bookId)).setup().get()

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Runs the main looper after the click so that work the click posted, such as showing a
     * dialog, has happened before the test looks.
     */
    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Fails with a cast error if the latest dialog is not a bottom sheet.
     */
    private fun latestSheet() = ShadowDialog.getLatestDialog() as BottomSheetDialog

    /**
     * Stores the passenger with fleet coastcab, device device-1 and phone 5550100 in the US
     * format; only the id differs between the two calls in setUp.
     */
    private fun saveUser(id: String) = repo.saveUserInfo(User().apply {
        userId = id
        fleetId = "coastcab"
        imei = "device-1"
        phoneFormat = User.PhoneFormat("5550100", "US")
    })
}
