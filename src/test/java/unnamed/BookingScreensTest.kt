package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.App
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.book.detail.location.BookLocationActivity
import com.ralvalix.pegasus.ui.book.update.BookUpdateActivity
import com.ralvalix.pegasus.ui.chat.ChatActivity
import com.ralvalix.pegasus.ui.location.LocationActivity
import com.ralvalix.pegasus.ui.note.NoteActivity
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStandIn

/** A booking after it is made, through its screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class BookingScreensTest {
    private lateinit var backend: BackendStandIn
    private lateinit var repo: AppRepository
    private lateinit var userId: String
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        backend = BackendStandIn.start(0)
        // The fleet's booking settings come with the login: tips and the track link.
        backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 3, "s3cret").settings =
            JsonParser.parseString("""{"booking":{"tipActive":true,"trackLink":true}}""").asJsonObject
        backend.setAppConfig("coastcab_p", backend.url, false)
        repo = pointAppAt(backend, context)
        // Signs in through the app's own screens, so the tests run with the session the app itself
        // set up.
        signInOnScreen(backend, "6502530002")
        userId = backend.userIdOf("coastcab", "6502530002")!!
    }

    @After
    fun tearDown() {
        repo.clearRemoteSession()
        backend.stop()
    }

    /** A booking on the server and, unless only on the server, in the store. */
    private fun booking(id: String, status: Int, extra: String = "", inStore: Boolean = true): Book {
        // Every booking gets tip 10, fare 22.0, pickup, destination, cash payment and driver id
        // d-<id>; extra must begin with a comma because it is pasted before the closing brace.
        val json = """{"bookId":"$id","fleetId":"coastcab","status":$status,"tip":10,"currencyISO":"USD",
            "pickup":{"address":"1 Harbor Rd"},"destination":{"address":"9 Dune Ave"},"bookETA":{"etaFare":22.0},
            "pickUpTime":"2026-12-15T08:30:00.000Z","paymentType":1,"driverUserId":"d-$id","vehicleTypeRequest":"Sedan"$extra}"""
        backend.riderBookings.addBooking(userId, JsonParser.parseString(json).asJsonObject)
        // The same JSON parsed into a Book; with inStore false only the server has it, so the
        // screen has to fetch it.
        return Gson().fromJson(json, Book::class.java).also { if (inStore) repo.saveBook(it) }
    }

    /** The booking's screen as My bookings opens it. */
    private fun followed(bookId: String): MyBookDetailActivity =
        Robolectric.buildActivity(MyBookDetailActivity::class.java, openFromMyBookings(bookId)).setup().get()

    /**
     * Opens by bookId extra alone and returns the controller; the booking has to be in the store
     * already, or the screen closes, as the last test shows.
     */
    private fun detail(bookId: String): ActivityController<MyBookDetailActivity> =
        Robolectric.buildActivity(MyBookDetailActivity::class.java, Intent(context, MyBookDetailActivity::class.java).putExtra("bookId", bookId)).setup()

    /** The cancel confirmation once the fee has come (the loading spinner is a dialog too). */
    private fun cancelConfirmation(): AlertDialog {
        waitFor("the cancel fee") {
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.startsWith("Cancel") == true
        }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun myBookingsListsTheRidersBookingsAndOneOpensItsScreen() {
        // B1 and B2 exist only on the server; X1 belongs to another rider and must not appear, so
        // the list holds two.
        booking("B1", 0, inStore = false)
        booking("B2", 1, inStore = false)
        backend.riderBookings.addBooking("u-another", JsonParser.parseString("""{"bookId":"X1","status":0}""").asJsonObject)
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, MyBookingsFragment()).commitNow()
        val list = host.findViewById<RecyclerView>(R.id.rvBookings)
        waitFor("the list") { (list.adapter?.itemCount ?: 0) == 2 }
        // Measuring and laying out the RecyclerView creates its child views, which the click and
        // the text read below need.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)

        list.getChildAt(1).performClick()
        val opened = shadowOf(host).nextStartedActivity
        assertEquals(MyBookDetailActivity::class.java.name, opened.component?.className)
        assertEquals("B2", opened.getStringExtra("bookId"))
        assertEquals("Driver on the way", list.getChildAt(1).findViewById<TextView>(R.id.tvItemStatus).text.toString())
        // booking() stored neither booking, so B2 here and B1 below are found only because loading
        // the list or tapping a row put them in the store.
        assertEquals("B2", repo.getBookById("B2")?.bookId)

        // The dialog's "open booking" button (BookDetailOpenClick) opens it too, closing what was open.
        val dialog = AlertDialog.Builder(host).create().apply { show() }
        // The click is invoked directly with the list as the clicked view; it starts B1's screen,
        // finishes the host and dismisses the dialog.
        BookDetailOpenClick(host, repo.getBookById("B1")!!, dialog).invoke(list)
        assertEquals("B1", shadowOf(host).nextStartedActivity.getStringExtra("bookId"))
        assertTrue(host.isFinishing)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun aBookingWithoutDriverShowsItsRowsAndTheTipDialogSavesOnlyANewTipUpTo100() {
        // One extra stop, a type-rate flag and a note; even with etaTypeRate 1 the type-rate row
        // stays hidden.
        booking("B1", 0, ""","extraDestinations":[{"address":"5 Pier St"}],"etaTypeRate":1,"note":"Gate 4"""")
        val screen = detail("B1").get()
        assertEquals("1 Harbor Rd", screen.text(R.id.tvPickUp))
        assertEquals("5 Pier St", screen.text(R.id.tvExtraDestination))
        assertFalse(screen.shown(R.id.tv_type_rate))
        assertEquals("Gate 4", screen.text(R.id.tvNote))
        // The promo row shows the fare, $22.00 from etaFare 22.0, with the template's 10% tip as
        // the tip row.
        assertEquals("$22.00", screen.text(R.id.tvPromo))
        assertEquals("Tip (10%)", screen.text(R.id.tvTip))
        assertEquals("Cash", screen.text(R.id.tvPaymentMethod))
        assertEquals("Dec 15, 2026 08:30 AM", screen.text(R.id.tvTimePickup))
        // A change the server pushes before the tip is saved stays in the store after it.
        backend.riderBookings.booking("B1")!!.addProperty("note", "Gate 5")
        backend.setBookingStatus("B1", 0)
        waitFor("the pushed note") { screen.text(R.id.tvNote) == "Gate 5" }

        screen.findViewById<View>(R.id.tvTip).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val field = dialog.findViewById<EditText>(R.id.edtTipValue)!!
        val save = dialog.findViewById<Button>(R.id.btnSave)!!
        // 150 is over the limit of 100 and 10 equals the current tip, so Save is enabled only for
        // 15.
        field.setText("150")
        assertFalse(save.isEnabled)
        field.setText("10")
        assertFalse(save.isEnabled)
        field.setText("15")
        assertTrue(save.isEnabled)

        save.performClick()
        waitFor("the new tip") { screen.text(R.id.tvTip) == "Tip (15%)" }
        // The fare shown rises from $22.00 to $23.00 with the higher tip.
        assertEquals("$23.00", screen.text(R.id.tvPromo))
        assertEquals(15, backend.riderBookings.booking("B1")!!.get("tip").asInt)
        assertFalse(dialog.isShowing)
        // Saving the tip must not write back the booking as it was before the pushed note.
        assertEquals("Gate 5", repo.getBookById("B1")?.note)

        // A tip the server refuses is reported and changes nothing.
        screen.findViewById<View>(R.id.tvTip).performClick()
        val again = ShadowDialog.getLatestDialog() as AlertDialog
        again.findViewById<EditText>(R.id.edtTipValue)!!.setText("20")
        // Marking the booking cancelled on the server makes it refuse the tip change.
        backend.riderBookings.booking("B1")!!.addProperty("cancelled", true)
        again.findViewById<Button>(R.id.btnSave)!!.performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == context.getString(R.string.error_update_tip) }
        assertTrue(again.isShowing)
        assertEquals("Tip (15%)", screen.text(R.id.tvTip))
        // The stored tip stays at the 15 saved before the refusal.
        assertEquals(15, repo.getBookById("B1")?.tip)

        // The bus rebinds it: a fleet that forbids editing the destination, then a changed booking.
        val bus = App.get(context).component.bus()
        // With destination editing forbidden, the destination row loses its leading icon.
        bus.post(DestinationEvent(false, 1f))
        assertNull(screen.findViewById<TextView>(R.id.tvDestination).compoundDrawablesRelative[0])
        val changed = repo.getBookById("B1")!!.apply { vehicleTypeRequest = "Van" }
        repo.saveBook(changed)
        // Posting the stored, changed booking rebinds the screen at once; the car type is checked
        // with no wait.
        bus.post(BookUpdateEvent(changed))
        assertEquals("Van", screen.text(R.id.tvCarTypeName))
    }

    @Test
    fun aBookingWithoutDriverOpensWithItsSheetRaisedOverItsRows() {
        booking("B1", 0, inStore = false)
        val screen = followed("B1")
        assertTrue(BottomSheetBehavior.from(screen.findViewById<View>(R.id.bookSheet)).peekHeight > 0)
    }

    @Test
    fun chatOpensFromTheDetailAndFromTheTransportSheet() {
        booking("B1", 1, ""","plateNumber":"7ABC123"""", inStore = false)
        booking("T1", 1, ""","intercity":true,"plateNumber":"7ABC123"""", inStore = false)
        // The plain detail screen chats through btnChat, the intercity booking's transport sheet
        // through imv_chat.
        for (id in listOf("B1", "T1")) {
            val screen = followed(id)
            screen.findViewById<View>(if (id == "B1") R.id.btnChat else R.id.imv_chat).performClick()
            val chat = shadowOf(screen).nextStartedActivity
            assertEquals(ChatActivity::class.java.name, chat.component?.className)
            assertEquals(id, chat.getStringExtra("bookId"))
        }
    }

    @Test
    fun aDestinationPickedInThePlacePickerReachesTheServerAndTheScreen() {
        backend.tripOptions.addPlace("4 Pier St, Marina", 36.68, -121.80, "America/Los_Angeles")
        booking("B1", 0, inStore = false)
        val screen = followed("B1")
        screen.findViewById<View>(R.id.tvDestination).performClick()
        // The detail starts the picker for a result; the picker is then built from that intent.
        val pick = shadowOf(screen).nextStartedActivityForResult.intent
        val picker = Robolectric.buildActivity(LocationActivity::class.java, pick).setup().get()
        picker.findViewById<EditText>(R.id.edtDestination).setText("pier")
        val places = picker.findViewById<ListView>(R.id.lvPlaces)
        waitFor("the match") { places.adapter.count == 1 }
        places.performItemClick(null, 0, 0)
        // The picker's result intent is handed to the detail by hand, as Robolectric does not pass
        // results between activities by itself.
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        waitFor("the new destination") { screen.text(R.id.tvDestination) == "4 Pier St, Marina" }
        assertEquals("4 Pier St, Marina", backend.riderBookings.booking("B1")!!.getAsJsonObject("destination").get("address").asString)
    }

    @Test
    fun theTransportSheetCallsTheDriverItFetchedAndKeepsHimForTheChatAfterATipChange() {
        // Keyed d-T1, the driverUserId booking() gives T1.
        backend.riderBookings.addDriver("d-T1", JsonParser.parseString("""{"plateNumber":"7ABC123","firstName":"Ana","phone":"5550111"}""").asJsonObject)
        booking("T1", 1, ""","intercity":true,"intercityInfo":{"status":1}""", inStore = false)
        val screen = followed("T1")
        // The phone reaches the store only through the driver fetch, since the booking JSON has
        // none.
        waitFor("the driver") { repo.getBookById("T1")?.driverPhone == "5550111" }
        screen.findViewById<View>(R.id.imv_call).performClick()
        assertEquals("tel:5550111", shadowOf(screen).nextStartedActivity.dataString)
        screen.findViewById<View>(R.id.tv_tip_value).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).run { findViewById<EditText>(R.id.edtTipValue)!!.setText("15"); findViewById<Button>(R.id.btnSave)!!.performClick() }
        waitFor("the new tip") { screen.text(R.id.tv_tip_value) == "15%" }
        screen.findViewById<View>(R.id.imv_chat).performClick()
        val chat = Robolectric.buildActivity(ChatActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // After the tip change the chat still has the fetched driver, with first name as title and
        // plate as subtitle.
        assertEquals("Ana" to "7ABC123", chat.title to chat.supportActionBar!!.subtitle)
    }

    @Test
    fun whatTheServerPushesChangesTheOpenDetail() {
        // Services and counts a booking lacked when its screen opened show once they come, with a driver or without.
        for ((id, status) in listOf("B2" to 1, "B1" to 0)) {
            booking(id, status, ""","plateNumber":"7ABC123"""", inStore = false)
            val screen = followed(id)
            backend.riderBookings.booking(id)!!.run {
                add("bookAddServices", JsonParser.parseString("""[{"fee":5.0,"enable":true}]""")); addProperty("paxNumber", 2); addProperty("luggageNumber", 1)
            }
            // Sending the unchanged status again pushes the enlarged booking to the open screen.
            backend.setBookingStatus(id, status)
            waitFor("the services") { screen.shown(R.id.tvAddServices) && screen.shown(R.id.v11) && screen.shown(R.id.tv_pax_luggage) }
            // Fee 5.0 shows as $5.00, and the counts come from paxNumber 2 and luggageNumber 1.
            assertEquals("Additional services ($5.00) / 2 passengers, 1 bags", screen.text(R.id.tvAddServices) + " / " + screen.text(R.id.tv_pax_luggage))
            if (status == 0) {
                // For the driverless booking, a push to status 1 must switch the status line to
                // the driver's status.
                backend.setBookingStatus(id, 1)
                waitFor("the driver's status") { screen.findViewById<TextView>(R.id.tvStatus)?.text?.toString() == "Driver on the way" }
            }
        }
    }

    @Test
    fun aBookingWithDriverShowsItsStatusFetchesTheMissingDriverAndTheButtonsItsStatusAllows() {
        // Keyed d-B1, the driverUserId booking() gives B1.
        backend.riderBookings.addDriver("d-B1", JsonParser.parseString(
            """{"plateNumber":"7ABC123","firstName":"Ana","lastName":"Reyes","phone":"5550111","companyName":"Bay Cabs"}""").asJsonObject)
        booking("B1", 1, ""","vehicleModeAndMake":"Prius","vhcColor":"blue"""")
        val screen = detail("B1").get()
        assertEquals("Driver on the way", screen.text(R.id.tvStatus))
        // The plate comes from the fetched driver record, as the booking JSON had none.
        waitFor("the driver") { repo.getBookById("B1")?.plateNumber == "7ABC123" }
        assertTrue(screen.text(R.id.tvCarType).contains("7ABC123"))
        // A new tip keeps the driver fetched since the screen opened.
        screen.findViewById<View>(R.id.tvTip).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).run { findViewById<EditText>(R.id.edtTipValue)!!.setText("15"); findViewById<Button>(R.id.btnSave)!!.performClick() }
        waitFor("the new tip") { repo.getBookById("B1")?.tip == 15 }
        assertEquals("7ABC123", repo.getBookById("B1")?.plateNumber)
        // At status 1, with tracking on in the fleet settings, call, chat, cancel and track are
        // all shown.
        assertTrue(screen.shown(R.id.btnCall) && screen.shown(R.id.btnChat) && screen.shown(R.id.btn_cancel) && screen.shown(R.id.btnTrack))
        screen.findViewById<View>(R.id.btnCall).performClick()
        assertEquals("tel:5550111", shadowOf(screen).nextStartedActivity.dataString)
        screen.findViewById<View>(R.id.btnTrack).performClick()
        // The share starts only after the link has been fetched, hence the wait.
        waitFor("the share link") { shadowOf(screen).peekNextStartedActivity() != null }
        // The started intent is a chooser, whose wrapped intent carries the link as its text.
        val shared = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://track.example/B1", shared.getStringExtra(Intent.EXTRA_TEXT))

        // Status 2 booked from CC: no cancel, chat or call button.
        booking("B2", 2, ""","plateNumber":"7ABC123","bookFrom":"CC"""")
        val onBoard = detail("B2").get()
        assertFalse(onBoard.shown(R.id.btn_cancel))
        assertFalse(onBoard.shown(R.id.btnChat))
        assertFalse(onBoard.shown(R.id.btnCall))

        // Status 5 allows call and cancel but neither chat nor track.
        booking("B3", 5, ""","plateNumber":"7ABC123"""")
        val reserved = detail("B3").get()
        assertTrue(reserved.shown(R.id.btnCall) && reserved.shown(R.id.btn_cancel))
        assertFalse(reserved.shown(R.id.btnChat) || reserved.shown(R.id.btnTrack))
    }

    @Test
    fun cancelShowsItsFeeThenTheBookingIsGoneAndItsScreenCloses() {
        booking("B1", 1, ""","plateNumber":"7ABC123"""")
        val screen = detail("B1").get()
        screen.findViewById<View>(R.id.btn_cancel).performClick()
        val confirm = cancelConfirmation()
        assertEquals("Cancel this booking? Cancelling now costs $2.20.", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())

        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Finishing is what the test waits on; the store and the server are checked once it has
        // happened.
        waitFor("the cancel") { screen.isFinishing }
        assertNull(repo.getBookById("B1"))
        assertTrue(backend.riderBookings.booking("B1")!!.get("cancelled").asBoolean)
    }

    @Test
    fun aCancelTheServerRefusesLeavesTheBookingAndSaysSo() {
        booking("B1", 0)
        // The store still holds status 0 while the server has 2, so the screen offers a cancel
        // that the server refuses.
        backend.riderBookings.booking("B1")!!.addProperty("status", 2) // on board by now
        val screen = detail("B1").get()
        screen.findViewById<View>(R.id.btn_cancel).performClick()
        cancelConfirmation().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() != null }

        // A generic request error is shown; the screen stays open and the stored booking is kept.
        assertEquals(context.getString(R.string.error_request), ShadowToast.getTextOfLatestToast())
        assertFalse(screen.isFinishing)
        assertEquals("B1", repo.getBookById("B1")?.bookId)
    }

    @Test
    fun theNoteIsEditedInItsScreenAndTheNewNoteRebindsTheBooking() {
        booking("B1", 0, ""","note":"Gate 4"""")
        val screen = detail("B1").get()
        screen.findViewById<View>(R.id.tvNote).performClick()
        // The note screen is started for a result; the test drives NoteActivity itself and hands
        // back its result.
        val noteIntent = shadowOf(screen).nextStartedActivityForResult
        assertEquals(NoteActivity::class.java.name, noteIntent.intent.component?.className)

        val note = Robolectric.buildActivity(NoteActivity::class.java, noteIntent.intent).setup().get()
        // "Gate 4" is 6 characters of the 1000 allowed.
        assertEquals("6/1000", note.text(R.id.tvLength))
        note.findViewById<EditText>(R.id.edtNote).setText("Gate 5, ring twice")
        note.findViewById<View>(R.id.btnDone).performClick()
        shadowOf(screen).receiveResult(noteIntent.intent, Activity.RESULT_OK, shadowOf(note).resultIntent)

        waitFor("the note") { screen.text(R.id.tvNote) == "Gate 5, ring twice" }
        // The new note reaches both the server and the store.
        assertEquals("Gate 5, ring twice", backend.riderBookings.booking("B1")!!.get("note").asString)
        assertEquals("Gate 5, ring twice", repo.getBookById("B1")?.note)
    }

    @Test
    fun aBookingsStopsAndItsUpdateScreenWhichClosesWhenTheBookingIsGone() {
        booking("B1", 0, ""","extraDestinations":[{"address":"5 Pier St"}]""")
        // One TextView per stop, in order: pickup, extra stops, then destination.
        val stops = Robolectric.buildActivity(BookLocationActivity::class.java, BookLocationActivity.createIntent(context, "B1")).setup().get()
        val rows = stops.findViewById<android.widget.LinearLayout>(R.id.llStops)
        assertEquals(listOf("1 Harbor Rd", "5 Pier St", "9 Dune Ave"), (0 until rows.childCount).map { (rows.getChildAt(it) as TextView).text.toString() })

        val update = Robolectric.buildActivity(BookUpdateActivity::class.java,
            Intent(context, BookUpdateActivity::class.java).putExtra("bookId", "B1").putExtra("updateMode", 1)).setup().get()
        // The updateMode extra is read back unchanged.
        assertEquals(1, update.updateMode)
        // An update for the same booking with updateStatus -1 closes the screen; it is asserted
        // right after post, so the event is delivered during post.
        App.get(context).component.bus().post(BookUpdateEvent(Book().apply { bookId = "B1"; updateStatus = -1 }))
        assertTrue(update.isFinishing)
    }

    @Test
    fun aTransportBookingShowsItsSheetItsStopsAndATipTheServerRefusesIsReported() {
        // Intercity with a chauffeur at status 5, one extra stop and a pickup instruction link.
        booking("T1", 5, ""","intercity":true,"chauffeur":true,"etaTypeRate":1,"plateNumber":"7ABC123",
            "extraDestinations":[{"address":"5 Pier St"}],"pickup":{"address":"1 Harbor Rd","instructionLink":"gate-b"}""")
        val screen = detail("T1").get()
        assertEquals("Reservation confirmed", screen.text(R.id.tvStatus))
        // The instruction line names the pickup address.
        assertEquals("Meet your driver at 1 Harbor Rd", screen.text(R.id.tvPickupInstruction))
        assertTrue(screen.shown(R.id.imv_call) && screen.shown(R.id.btn_cancel_transport))
        assertFalse(screen.shown(R.id.imv_chat) || screen.shown(R.id.cardTrack))
        assertFalse(screen.shown(R.id.tv_type_rate))
        // Three location rows, as many as the pickup, the one extra stop and the destination.
        assertEquals(3, screen.findViewById<android.view.ViewGroup>(R.id.ll_location_view).childCount)
        screen.findViewById<View>(R.id.tv_more).performClick()
        // tv_more starts another screen carrying the booking id.
        assertEquals("T1", shadowOf(screen).nextStartedActivity.getStringExtra("bookId"))

        screen.findViewById<View>(R.id.tv_tip_value).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val field = dialog.findViewById<EditText>(R.id.edtTipValue)!!
        // 101 is just over the limit of 100.
        field.setText("101")
        assertFalse(dialog.findViewById<Button>(R.id.btnSave)!!.isEnabled)
        field.setText("20")
        // Cancelled on the server, the booking refuses the tip change.
        backend.riderBookings.booking("T1")!!.addProperty("cancelled", true) // gone on the server meanwhile
        dialog.findViewById<Button>(R.id.btnSave)!!.performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(context.getString(R.string.error_update_tip), ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)
        // The sheet still shows the template's 10% after the refusal.
        assertEquals("10%", screen.text(R.id.tv_tip_value))
    }

    @Test
    fun theTransportSheetNamesEachStatus() {
        // Text of the transport sheet's status line for each status; status 5 is checked in the
        // reservation test.
        val expected = mapOf(4 to "Booking accepted", 1 to "Driver on the way", 2 to "On board", 6 to "Driver arrived and waiting", 0 to "Waiting for a driver", 3 to "Searching for a driver")
        expected.forEach { (status, text) ->
            booking("S$status", status, ""","intercity":true,"plateNumber":"7ABC123"""")
            assertEquals(text, detail("S$status").get().text(R.id.tvStatus))
        }
        // timeout at status 0 shows "No driver found" in place of "Waiting for a driver".
        booking("S9", 0, ""","intercity":true,"timeout":true""")
        assertEquals("No driver found", detail("S9").get().text(R.id.tvStatus))
    }

    @Test
    fun theIntercityNoteSheetSendsTheNewNoteToTheServer() {
        // "Gate B" is 6 characters, shown as 6/1000.
        booking("N1", 5, ""","intercity":true,"note":"Gate B"""")
        val screen = detail("N1").get()
        screen.findViewById<View>(R.id.cardNote).performClick()
        val sheet = ShadowDialog.getLatestDialog()
        assertEquals("6/1000", sheet.findViewById<TextView>(R.id.tvLength).text.toString())
        sheet.findViewById<EditText>(R.id.edtNote).setText("Ring twice")
        sheet.findViewById<View>(R.id.tvDone).performClick()
        // The sheet closes at once, before the server answers; the store takes the new note only
        // once the answer arrives.
        assertFalse(sheet.isShowing)
        waitFor("the note on the server") { backend.riderBookings.booking("N1")!!.get("note").asString == "Ring twice" }
        waitFor("the answer") { repo.getBookById("N1")?.note == "Ring twice" }
        assertEquals("Ring twice", screen.text(R.id.tvNote))
    }

    @Test
    fun aBookingNoLongerInTheStoreClosesItsScreen() {
        // Nothing is stored under this id, so the screen finishes during setup.
        assertTrue(detail("gone").get().isFinishing)
    }
}
