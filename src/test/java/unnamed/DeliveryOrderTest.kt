/*
 * Walks the delivery order screen, DeliveryActivity, under Robolectric against a local backend
 * with a signed-in rider. It covers adding a sender and recipients with their packages, the pickup
 * time, payment and promo choices, and placing the order. Most tests start from open(), which
 * seeds the repository and a TripViewModel by hand; the later ones enter from the home tab after
 * signing in on screen. Network answers arrive off the main thread, so every step that waits on
 * the backend goes through idle(), which runs the main looper and polls a condition. The backend
 * records placed orders, so tests read what was sent from there.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.gson.JsonParser
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.App
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.card.AddCardActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.ralvalix.pegasus.ui.delivery.DeliveryActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStandIn

/** The delivery order through its screens, against the backend stand-in, signed in. */
@RunWith(RobolectricTestRunner::class)
class DeliveryOrderTest {
    private lateinit var backend: BackendStandIn
    /**
     * Kept so a test can rewrite the fleet's settings before a fresh sign-in.
     */
    private lateinit var fleet: BackendStandIn.Fleet
    private lateinit var repo: AppRepository
    private lateinit var userId: String
    private val phone = "5550100"
    /**
     * Kept so a test can recreate the activity and fetch the new instance.
     */
    private lateinit var controller: ActivityController<DeliveryActivity>
    private val context: Context get() = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        backend = BackendStandIn.start(0)
        fleet = backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 3, "s3cret")
        serveDeliveries(backend)
        repo = pointAppAt(backend, context)
        // A user record is saved under the id "pending" before signInByPhone. It is saved again
        // below under the id the backend assigned, with the same device, fleet and phone.
        saveUser("pending")
        runBlocking {
            signInByPhone(repo, backend, phone)
        }
        // The !! fails setup if the backend registered no rider for this phone.
        userId = backend.userId("coastcab", phone)!!
        saveUser(userId)
    }

    @After
    fun tearDown() {
        repo.clearRemoteSession()
        backend.stop()
    }

    /** The signed-in rider as the app keeps it; its phone (none: null) is what a new order's sender starts from. */
    private fun saveUser(id: String, number: String? = phone) = repo.saveUserInfo(User().apply {
        // A null number leaves phoneFormat null, which the no-phone test relies on.
        userId = id; fleetId = "coastcab"; imei = "device-1"; phoneFormat = number?.let { User.PhoneFormat(it, "US") }
    })


    private fun place(address: String, lat: Double, lng: Double) = Place(address, lat, lng)

    /** The delivery screen over a card, a trip and a sender the store is given by hand. */
    private fun open(pushedPromo: String? = null): DeliveryActivity {
        repo.saveCreditCard(PaymentCard().apply {
            // The card is the default, which is why the first test expects its mask as the payment
            // method.
            localToken = "tok1"; cardType = "Visa"; cardMask = "**** 4242"; paymentType = 1; isDefaultCard = true
        }, "")
        val trip = App.get(context).component.viewModelFactory().create(TripViewModel::class.java)
        trip.tripDetails.value = TripDetails().apply {
            currency = JsonParser.parseString("""{"iso":"USD"}""")
            setVehicles(TripDetails.PricingMode.DELIVERY, listOf(NearbyVehicle("Bike", menuId = "m1")))
        }
        trip.sender = place("1 Market St, San Francisco", 37.79, -122.40).apply { customerName = "Sam"; customerPhone = "5550100" }
        controller = Robolectric.buildActivity(DeliveryActivity::class.java,
            DeliveryActivity.companion.createIntent(context, 1, pushedPromo, null)).setup()
        idle()
        return controller.get()
    }

    /** Runs the main looper until done() holds (network answers arrive on other threads). */
    private fun idle(done: () -> Boolean = { true }) {
        // Polls for up to 30 seconds. Each pass drains the main looper first, so posted results
        // are applied, then checks done(), then sleeps 20 ms. The default condition is always
        // true, so a bare idle() drains the looper exactly once. On timeout it throws
        // AssertionError, failing the test instead of hanging.
        val end = System.currentTimeMillis() + 30_000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        throw AssertionError("timed out")
    }

    /**
     * Row 0 is the sender; each row after it is a recipient.
     */
    private fun rows(a: Activity) = a.findViewById<LinearLayout>(R.id.ll_container_info)

    @Test
    fun anOrderWithTwoRecipientsIsPlacedAndOpensTheBooking() {
        val a = open()
        assertEquals(context.getString(R.string.book_delivery), a.title)
        assertEquals("**** 4242", a.findViewById<TextView>(R.id.tv_payment_method).text.toString())
        // A new order starts with the sender row and one empty recipient row.
        assertEquals(2, rows(a).childCount)

        // First recipient: its row opens the address sheet, then the package form.
        rows(a).getChildAt(1).performClick()
        idle()
        assertEquals(context.getString(R.string.about_recipient), a.title)
        // Saving the stop moves straight on to the package form, as the title check below shows.
        fillStop(a, place("500 Castro St, San Francisco", 37.76, -122.43), "Ana", "5550111")
        assertEquals(context.getString(R.string.package_information), a.title)
        fillPackage(a, "Books")
        // The fare is only filled once a recipient with a package exists, so the test waits for
        // it.
        idle { a.findViewById<TextView>(R.id.tv_fare).text.isNotEmpty() }
        assertEquals("Ana | 5550111", rows(a).getChildAt(1).findViewById<TextView>(R.id.tvName).text.toString())

        // Back with a filled stop asks before leaving.
        a.onBackPressed()
        idle()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals(context.getString(R.string.confirm_change_service), confirm.findViewById<TextView>(android.R.id.message).text.toString())
        // Dismissing the dialog keeps the order and its screen open.
        confirm.dismiss()

        // Second recipient.
        a.findViewById<View>(R.id.add_recipient).performClick()
        idle()
        fillStop(a, place("9 Pier, San Francisco", 37.80, -122.41), "Bo", "5550122")
        fillPackage(a, "Flowers")
        assertEquals(3, rows(a).childCount)
        // With two recipients the add button is hidden.
        assertEquals(View.GONE, a.findViewById<View>(R.id.add_recipient).visibility)

        // On this screen the button with id btn_cancel sends the order.
        a.findViewById<Button>(R.id.btn_cancel).performClick()
        // Both must hold: the backend has the order and the screen is closing.
        idle { backend.delivery.orders().isNotEmpty() && a.isFinishing }
        val order = backend.delivery.orders().single()
        val recipients = order.getAsJsonObject("deliveryInfo").getAsJsonArray("recipients").map { it.asJsonObject }
        assertEquals(listOf("5550111", "5550122"), recipients.map { it.get("phone").asString })
        // The package form's field value is sent as the first selected item of the recipient's
        // menu data.
        assertEquals("Books", recipients[0].getAsJsonObject("menuData").getAsJsonArray("selectedItems")[0].asJsonObject.get("fieldValue").asString)
        // The placed order is flagged cashOnDelivery.
        assertEquals(true, order.getAsJsonObject("deliveryInfo").get("cashOnDelivery").asBoolean)
        // generateSequence drains the started activities until none is left. single fails unless
        // exactly one of them is the booking detail screen, which must get the new booking's id.
        val next = generateSequence { shadowOf(a).nextStartedActivity }.single { it.component?.className == MyBookDetailActivity::class.java.name }
        assertEquals(order.get("bookId").asString, next.getStringExtra("bookId"))
        assertTrue(a.isFinishing)
    }

    @Test
    fun aStopWithoutAPhoneIsNotTaken() {
        // Saving the rider again with no phone leaves the sender without one.
        saveUser(userId, number = null)
        val a = open()
        // A recipient's Save waits for the phone.
        rows(a).getChildAt(1).performClick()
        idle()
        val picker = shadowOf(a).nextStartedActivityForResult
        // A recipient's picked address comes back under the extra "destination"; in the sender
        // test further down it comes back under "pickup".
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("destination", place("500 Castro St", 37.76, -122.43)))
        idle()
        a.findViewById<EditText>(R.id.edt_name).setText("Ana")
        // A name alone does not enable Save.
        assertFalse(a.findViewById<Button>(R.id.btn_save).isEnabled)
        a.onBackPressed()
        idle()

        // An order whose sender has no phone reopens the sender instead of being sent.
        a.findViewById<Button>(R.id.btn_cancel).performClick()
        idle()
        assertEquals(context.getString(R.string.about_sender), a.title)
        assertTrue(backend.delivery.orders().isEmpty())
    }

    @Test
    fun aSenderOutsideTheServiceZoneIsRefused() {
        val a = open()
        rows(a).getChildAt(0).performClick()
        idle()
        // A place without a name: its address is the only line; a named one: the name over its address.
        val sheet = a.findViewById<View>(R.id.cdt_delivery)
        // The pair gives the sender sheet's name line and its address line.
        val (name, line) = sheet.findViewById<TextView>(R.id.tvAddressName) to sheet.findViewById<TextView>(R.id.tvAddress)
        assertEquals("1 Market St, San Francisco" to View.GONE, name.text.toString() to line.visibility)
        name.performClick()
        val picker = shadowOf(a).nextStartedActivityForResult
        assertNotNull(picker)
        // The picked place is outside the area served and has a name, so both lines must show.
        shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("pickup", place("Reno", 39.53, -119.81).apply { this.name = "Depot" }))
        idle()
        assertEquals(listOf("Depot", "Reno", View.VISIBLE), listOf(name.text.toString(), line.text.toString(), line.visibility))
        a.findViewById<Button>(R.id.btn_save).performClick()
        // The refusal comes as a toast that may arrive later, so the test waits for one.
        idle { ShadowToast.getLatestToast() != null }
        assertEquals(context.getString(R.string.error_address_delivery_no_service), ShadowToast.getTextOfLatestToast())
        // The sender sheet stays open.
        assertEquals(context.getString(R.string.about_sender), a.title)
    }

    @Test
    fun anOrderIsRefusedWhileABookingIsUnpaid() {
        // A 12.5 USD booking for this rider leaves a payment outstanding before the order screen
        // opens.
        backend.addBooking("B7", "coastcab", userId, 12.5, "USD")
        val a = open()
        rows(a).getChildAt(1).performClick()
        idle()
        fillStop(a, place("500 Castro St, San Francisco", 37.76, -122.43), "Ana", "5550111")
        fillPackage(a, "Books")
        a.findViewById<Button>(R.id.btn_cancel).performClick()
        val expected = context.getString(R.string.warning_outstading_payment, context.getString(R.string.app_name))
        // The cast to a nullable Dialog lets the check run before any dialog exists; the poll ends
        // only when the warning naming the app is shown.
        idle { (ShadowDialog.getLatestDialog() as Dialog?)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == expected }
        assertTrue(backend.delivery.orders().isEmpty())
        // Drains every started activity; none of them may be the booking detail screen.
        val started = generateSequence { shadowOf(a).nextStartedActivity }.toList()
        assertTrue(started.none { it.component?.className == MyBookDetailActivity::class.java.name })
    }

    @Test
    fun aPickupTimeIsChosenOrSetBackToAsap() {
        val a = open()
        val label = a.findViewById<TextView>(R.id.tv_pickup_time)
        assertEquals(context.getString(R.string.today_asap), label.text.toString())
        label.performClick()
        idle()
        var sheet = ShadowDialog.getLatestDialog()
        // DatePicker months count from zero, so 4 is the fifth month, as the formatted date below
        // shows.
        sheet.findViewById<android.widget.DatePicker>(R.id.datePicker).updateDate(2031, 4, 6)
        sheet.findViewById<android.widget.TimePicker>(R.id.timePicker).apply { hour = 14; minute = 30 }
        sheet.findViewById<Button>(R.id.btnYes).performClick()
        idle()
        val vm = a.viewModel
        // One-argument DateFormatter.format yields the year-month-day hour:minute form. The label
        // uses the two-argument form with the view model's 24-hour setting.
        assertEquals("2031-05-06 14:30", DateFormatter.format(vm.pickupDate!!))
        assertEquals(DateFormatter.format(vm.pickupDate!!, vm.is24Hour()), label.text.toString())
        label.performClick()
        idle()
        sheet = ShadowDialog.getLatestDialog()
        // The sheet's No button clears the chosen time and returns the label to ASAP.
        sheet.findViewById<Button>(R.id.btnNo).performClick()
        idle()
        assertEquals(null, vm.pickupDate)
        assertEquals(context.getString(R.string.today_asap), label.text.toString())
    }

    @Test
    fun aPushedPromoIsCheckedWithItsCodeAndLowersTheFare() {
        backend.promoWallet.addPromo("SAVE5", "5.00 USD", "2020-01-01T00:00:00.000Z", "2099-01-01T00:00:00.000Z")
        // The pushed code is lower case; the screen must show it as the wallet holds it, in upper
        // case.
        val a = open(pushedPromo = "save5")
        rows(a).getChildAt(1).performClick()
        idle()
        fillStop(a, place("500 Castro St, San Francisco", 37.76, -122.43), "Ana", "5550111")
        fillPackage(a, "Books")
        val promo = a.findViewById<TextView>(R.id.tv_promo_code)
        idle { promo.text.toString() == "SAVE5" && a.findViewById<TextView>(R.id.tv_fare).text.isNotEmpty() }
        // Base 4 + drop 2 + 1 per km (about 3.7 km) - 5 off.
        val fare = a.findViewById<TextView>(R.id.tv_fare).text.toString().removePrefix("$").toDouble()
        assertTrue("fare $fare", fare in 4.0..5.5)
    }

    @Test
    fun aPromoChosenWhileTheScreenTurnsIsApplied() {
        val a = open()
        a.findViewById<View>(R.id.tv_promo_code).performClick()
        val promoScreen = shadowOf(a).nextStartedActivityForResult
        // The promo screen is started from the first instance, and its result goes to the
        // recreated one with the first request code. That code must therefore still be handled
        // after recreation.
        controller.recreate() // the device turns while the promo screen is open
        idle()
        val b = controller.get()
        shadowOf(b).callOnActivityResult(promoScreen.requestCode, Activity.RESULT_OK, Intent().putExtra("promo", Promo().apply { promotionCode = "SAVE5" }))
        idle()
        assertEquals("SAVE5", b.findViewById<TextView>(R.id.tv_promo_code).text.toString())
    }

    @Test
    fun theDeliveryTabOpensTheOrderWithTheAddedCardAndTheSenderAndAChosenPromoLowersTheFare() {
        // These settings carry the publishable key that the add-card screen must receive;
        // setAppConfig and the sign-in come after so that they are read.
        fleet.settings = JsonParser.parseString("""{"payment":{"publicKey":"pk_test_coastcab"}}""").asJsonObject
        backend.promoWallet.addPromo("SAVE5", "5.00 USD", "2020-01-01T00:00:00.000Z", "2099-01-01T00:00:00.000Z")
        backend.setAppConfig("coastcab_p", backend.url, false)
        signInOnScreen(backend, "6502530188")
        val a = openDeliveryFromHome()
        assertEquals("XXXX4242", a.findViewById<TextView>(R.id.tv_payment_method).text.toString())
        assertEquals("1 Market St", rows(a).getChildAt(0).findViewById<TextView>(R.id.tvAddress).text.toString())

        // "Add card" on the payment sheet opens the add-card screen with the fleet's key; a card added reopens the sheet.
        a.findViewById<View>(R.id.tv_payment_method).performClick()
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvFeeBySender).visibility) // no cash: cards only
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvAddCard).performClick()
        val addCard = shadowOf(a).nextStartedActivityForResult
        // The key travels inside the serialized AddCardRequest extra.
        assertEquals("pk_test_coastcab", (addCard.intent.getSerializableExtra(AddCardActivity.EXTRA_REQUEST) as AddCardRequest).publishableKey())
        val sheet = ShadowDialog.getLatestDialog()
        // An OK result with an empty intent is enough for the screen to show a new payment sheet
        // in place of the old one.
        shadowOf(a).receiveResult(addCard.intent, Activity.RESULT_OK, Intent())
        assertTrue(ShadowDialog.getLatestDialog() !== sheet && ShadowDialog.getLatestDialog().isShowing)
        // Closes the reopened sheet before the stop is filled.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCancel).performClick()

        rows(a).getChildAt(1).performClick()
        idle()
        fillStop(a, place("500 Castro St, San Francisco", 37.76, -122.43), "Ana", "5550111")
        fillPackage(a, "Books")
        val fare = a.findViewById<TextView>(R.id.tv_fare)
        idle { fare.text.isNotEmpty() }
        val before = fare.text.toString().removePrefix("$").toDouble()

        // The promo screen hands back the promo chosen there: the fare is asked again with it.
        a.findViewById<View>(R.id.tv_promo_code).performClick()
        val promoScreen = shadowOf(a).nextStartedActivityForResult
        assertEquals(PromoActivity::class.java.name, promoScreen.intent.component?.className)
        shadowOf(a).receiveResult(promoScreen.intent, Activity.RESULT_OK, Intent().putExtra("promo", Promo().apply { promotionCode = "SAVE5" }))
        // Waits until the fare text differs from the earlier value, formatted with two decimals
        // the way the screen shows it, so the new quote is read and not the old one.
        idle { a.findViewById<TextView>(R.id.tv_promo_code).text.toString() == "SAVE5" && fare.text.toString() != "$" + "%.2f".format(before) }
        // The 5.00 promo takes exactly 5 off the earlier fare, within a cent.
        assertEquals(before - 5, fare.text.toString().removePrefix("$").toDouble(), 0.01)
    }

    /** A fleet whose settings at sign-in offer cash and cards (Stripe). */
    private fun takeCashAndCards() {
        // Replaces the whole settings object, so any key set earlier is gone.
        fleet.settings = JsonParser.parseString("""{"paymentMethods":[{"type":"cash"},{"type":"credit","gateway":"Stripe"}]}""").asJsonObject
        backend.setAppConfig("coastcab_p", backend.url, false)
    }

    @Test
    fun aRiderWithNoCardOrdersCashByRecipientFromAFleetTakingCash() {
        takeCashAndCards()
        signInOnScreen(backend, "6502530199")
        val a = openDeliveryFromHome(cards = 0)
        idle { a.findViewById<TextView>(R.id.tv_payment_method).text.isNotEmpty() }   // the card list comes first
        assertEquals("Cash by recipient", a.findViewById<TextView>(R.id.tv_payment_method).text.toString())
        val bookId = placeDelivery(backend, a)
        // In these tests cash by recipient is sent as paymentType 17 and cash by sender as 16.
        assertEquals(17, backend.delivery.order(bookId)!!.get("paymentType").asInt)
        // The booking is opened the way My bookings opens it, and there cash by recipient shows as
        // plain cash.
        val follow = Robolectric.buildActivity(MyBookDetailActivity::class.java, openFromMyBookings(bookId)).setup().get()
        assertEquals(context.getString(R.string.payment_cash), follow.findViewById<TextView>(R.id.tv_payment_method).text.toString())
    }

    @Test
    fun aRiderWithACardChoosesCashBySenderOnThePaymentSheetAndTheReceiptNamesIt() {
        takeCashAndCards()
        signInOnScreen(backend, "6502530177")
        val a = openDeliveryFromHome(cards = 2) // pay by you shows beside a rider's only personal card (type 2) only with another

        a.findViewById<View>(R.id.tv_payment_method).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        // All three payer choices must be offered.
        for (id in listOf(R.id.tvFeeBySender, R.id.tvFeeByRecipient, R.id.tvFeeByYou)) assertEquals(View.VISIBLE, sheet.findViewById<View>(id).visibility)
        sheet.findViewById<View>(R.id.tvFeeBySender).performClick()
        // The choice only takes effect on Apply.
        sheet.findViewById<View>(R.id.btnApply).performClick()
        assertEquals("Cash by sender", a.findViewById<TextView>(R.id.tv_payment_method).text.toString())
        val bookId = placeDelivery(backend, a)
        assertEquals(16, backend.delivery.order(bookId)!!.get("paymentType").asInt)

        // Once the backend completes the booking, the detail screen's partial-payment line must
        // name cash by sender.
        backend.delivery.complete(bookId)
        val receipt = Robolectric.buildActivity(MyBookDetailActivity::class.java, openFromMyBookings(bookId)).setup().get()
        assertEquals("Cash by sender", receipt.findViewById<TextView>(R.id.tv_partial_payment).text.toString())
    }
}
