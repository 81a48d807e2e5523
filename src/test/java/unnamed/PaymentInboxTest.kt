/*
 * Drives the payment-method, add-card and inbox screens with Robolectric while signed in to a
 * local backend. setUp creates a fleet and an account, saves matching user info, then logs in
 * through the repository and blocks until the callback answers, so every test starts signed in;
 * tearDown ends the session before stopping the backend. Each test seeds backend data, builds a
 * screen, performs clicks, and polls with waitUntil until both the views and the backend's
 * recorded state show the expected change. The add-card tests fill the form through fillCard, and
 * providerAnswers stands in for the card provider's screen by replying to the activity the app
 * starts for a result.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.test.core.app.ApplicationProvider
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.ui.card.AddCardActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.home.singlemenu.MenuInboxActivity
import com.ralvalix.pegasus.ui.home.singlemenu.MenuPaymentActivity
import com.ralvalix.pegasus.ui.inbox.InboxDetailActivity
import com.ralvalix.pegasus.ui.payment_method.CardActivity
import com.stripe.android.Stripe
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendStandIn

/** Payment methods, adding a card and the inbox through their screens, signed in against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PaymentInboxTest {
    private lateinit var backend: BackendStandIn
    private lateinit var repo: AppRepository
    private lateinit var userId: String
    /**
     * Kept so a test can change the fleet's settings after setUp.
     */
    private lateinit var fleet: BackendStandIn.Fleet
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val phone = "6502530000"

    @Before
    fun setUp() {
        backend = BackendStandIn.start(0)
        fleet = backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 2, null)
        repo = pointAppAt(backend, context)
        userId = backend.addAccount("coastcab", phone, "device-1")
        // Saved with the same fleet and device as the account, before login runs.
        repo.saveUserInfo(User().apply { fleetId = "coastcab"; imei = "device-1" })
        // Turns the callback into something to wait on: null on success, the ApiException on
        // failure.
        val signedIn = CompletableDeferred<ApiException?>()
        repo.login(JSONObject().put("fleetId", "coastcab").put("imei", "device-1")
            .put("phone", JSONObject().put("number", phone).put("country", "US")), object : RequestCallbacks.Listener {
            override fun onLoginSuccess(response: JSONObject) { signedIn.complete(null) }
            override fun onLoginFailure(error: ApiException) { signedIn.complete(error) }
        })
        // Fails with a timeout if neither callback arrives within 30 s, and with the exception if
        // login failed.
        assertEquals(null, runBlocking { withTimeout(30_000) { signedIn.await() } })
    }

    @After
    fun tearDown() {
        repo.clearRemoteSession()
        backend.stop()
    }

    @Test
    fun theCardsScreenListsTwoCardsMakesTheSecondDefaultAndRemovesTheFirst() {
        backend.addCard(userId, "4242424242424242")
        backend.addCard(userId, "5555555555554444")
        val screen = Robolectric.buildActivity(MenuPaymentActivity::class.java).setup().get()
        assertTrue(screen.supportFragmentManager.findFragmentById(R.id.contentFrame) is CardFragment)
        val rows = screen.findViewById<LinearLayout>(R.id.llCards)
        waitUntil { rows.childCount == 2 }
        // The first card added is shown as the default.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById<View>(R.id.tvCardDefault).visibility)

        // performClick returns true only when a click listener is attached, so this also checks
        // that the button is wired.
        assertTrue(rows.getChildAt(1).findViewById<View>(R.id.btnCardDefault).performClick())
        // Checks both the backend's masked list, with the default moved to the second card, and
        // the default label on row 1.
        waitUntil { backend.cards(userId) == listOf("XXXX4242", "XXXX4444 (default)") && defaultShown(rows, 1) }

        assertTrue(rows.getChildAt(0).findViewById<View>(R.id.btnCardRemove).performClick())
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil { rows.childCount == 1 }
        assertEquals(listOf("XXXX4444 (default)"), backend.cards(userId))
        // The row label is the brand followed by the masked number.
        assertEquals("MasterCard XXXX4444", rows.getChildAt(0).findViewById<TextView>(R.id.tvCardMask).text.toString())
    }

    @Test
    fun aFleetTakingPaymentsGetsThePaymentScreenAndANotifiedCardScreenCountsTheCampaignAndGoesHome() {
        // JsonParser reads leniently, so unquoted names and values are accepted; active payment
        // with two methods should switch the screen to PaymentFragment.
        fleet.settings = com.google.gson.JsonParser.parseString("{payment:{active:true},paymentMethods:[{type:cash},{type:credit}]}").asJsonObject
        // getOrThrow fails the test if the socket login returns a failure.
        runBlocking { socketLogin(repo, phone, null).getOrThrow() }
        val payment = Robolectric.buildActivity(MenuPaymentActivity::class.java).setup().get()
        assertTrue(payment.supportFragmentManager.findFragmentById(R.id.contentFrame) is PaymentFragment)
        // The methods are expected joined in their given order as "cash, credit".
        assertEquals(context.getString(R.string.payment_methods, "cash, credit"), payment.findViewById<TextView>(R.id.tvPaymentMethods).text.toString())

        val intent = Intent(context, CardActivity::class.java).putExtra("is_from_notification", true).putExtra("campaignId", "spring")
        val cards = Robolectric.buildActivity(CardActivity::class.java, intent).setup().get()
        assertTrue(cards.supportFragmentManager.findFragmentById(R.id.contentFrame) is CardFragment)
        // Opening from a notification with a campaign id should be counted once by the backend.
        waitUntil { backend.promoWallet.campaignOpens("spring") == 1 }
        cards.onBackPressed()
        val home = shadowOf(cards).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, home.component?.className)
        // Back from a screen opened by a notification starts home with "from" = 1 and finishes.
        assertEquals(1, home.getIntExtra("from", 0))
        assertTrue(cards.isFinishing)
    }

    @Test
    fun aNewCardGetsItsTokenIsKeptAsTheDefaultAndUpdatesTheEmail() {
        val screen = Robolectric.buildActivity(AddCardActivity::class.java, AddCardActivity.createIntent(context, null)).setup().get()
        fillCard(screen, "4242 4242 4242 4242", "ann@example.com")
        // A successful save ends the screen with RESULT_OK.
        waitUntil { screen.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The only card on file becomes the default.
        assertEquals(listOf("XXXX4242 (default)"), backend.cards(userId))
        assertTrue(repo.hasCardOnFile())
        // The e-mail typed in the card form replaces the user's stored e-mail.
        assertEquals("ann@example.com", repo.getUserInfo().email)
    }

    @Test
    fun anInvalidNumberAndAUnionPayCardTheFleetRefusesNeverReachTheGateway() {
        val screen = Robolectric.buildActivity(AddCardActivity::class.java, AddCardActivity.createIntent(context, null)).setup().get()
        fillCard(screen, "4242424242424241", "")
        // Asserted right after the click with no wait, so this number is rejected before any
        // request is made.
        assertEquals(screen.getString(R.string.card_number_invalid), error(screen))

        fillCard(screen, "6200000000000005", "")
        waitUntil { error(screen) == screen.getString(R.string.card_union_refused) }
        // The refused card reaches the backend's card check exactly once, and neither token
        // outcome is ever recorded.
        assertEquals(1, backend.hits("POST /api/checkUnionpayCard 200"))
        assertEquals(0, backend.hits("createCreditToken ok") + backend.hits("createCreditToken error"))
        assertFalse(screen.isFinishing)
    }

    @Test
    fun withTheProvidersKeyACardIsKeptOnlyOnceTheProviderConfirmsIt() {
        // With a provider key, saving first opens the provider's screen for a result.
        val request = AddCardRequest(KeyInfo("pk_test_coastcab", null), false)
        val screen = Robolectric.buildActivity(AddCardActivity::class.java, AddCardActivity.createIntent(context, request)).setup().get()
        fillCard(screen, "4000056655665556", "")
        var provider = providerAnswers(screen)
        // Answering without confirming leaves an error and stores no card.
        waitUntil { error(screen) == "Your payment was not confirmed." }
        assertEquals(0, backend.hits("createCreditToken ok"))

        fillCard(screen, "4000056655665556", "")
        // This time the client secret is confirmed before the answer, so the card is kept and the
        // screen finishes.
        provider = providerAnswers(screen) { Stripe.markPaid(it) }
        waitUntil { screen.isFinishing }
        assertEquals(listOf("XXXX5556 (default)"), backend.cards(userId))
        // The secret the app handed to the provider is expected to start with "seti_".
        assertTrue(provider.getStringExtra("client_secret")!!.startsWith("seti_"))
    }

    @Test
    fun theInboxListsThreeMessagesOpensOneAsReadDeletesItThenTwoAtOnce() {
        backend.addInboxMessage("coastcab", phone, "Welcome", "Hello", "Welcome aboard")
        backend.addInboxMessage("coastcab", phone, "Promo", "Ten off", "Ten percent off this week")
        backend.addInboxMessage("coastcab", phone, "News", "New cars", "New cars in town")
        val inbox = Robolectric.buildActivity(MenuInboxActivity::class.java).setup().get()
        val rows = inbox.findViewById<LinearLayout>(R.id.llInbox)
        waitUntil { rows.childCount == 3 }
        // Rows keep the order the messages were added, so row 1 is the second message.
        assertEquals("Promo", rows.getChildAt(1).findViewById<TextView>(R.id.tvInboxTitle).text.toString())

        rows.getChildAt(1).findViewById<View>(R.id.llInboxText).performClick()
        // The message is opened for a result; the detail screen is built from that same intent.
        val open = shadowOf(inbox).nextStartedActivityForResult.intent
        val detail = Robolectric.buildActivity(InboxDetailActivity::class.java, open).setup().get()
        val content = detail.findViewById<TextView>(R.id.tvInboxDetailContent)
        // Waits both for the full text and for the backend to have marked that message read.
        waitUntil { content.text.toString() == "Ten percent off this week" && "Promo (read)" in backend.inbox(userId) }
        detail.findViewById<View>(R.id.btnInboxDetailDelete).performClick()
        waitUntil { detail.isFinishing }
        assertEquals(listOf("Welcome", "News"), backend.inbox(userId))

        // Hands RESULT_OK back to the inbox, which is then expected to show only the two remaining
        // rows.
        shadowOf(inbox).receiveResult(open, Activity.RESULT_OK, null)
        waitUntil { rows.childCount == 2 }
        rows.getChildAt(0).findViewById<View>(R.id.chkInbox).performClick()
        rows.getChildAt(1).findViewById<View>(R.id.chkInbox).performClick()
        // Both rows are checked first, so a single delete removes two messages.
        inbox.findViewById<View>(R.id.btnInboxDelete).performClick()
        waitUntil { rows.childCount == 0 && inbox.findViewById<View>(R.id.tvInboxEmpty).visibility == View.VISIBLE }
        assertEquals(emptyList<String>(), backend.inbox(userId))

        inbox.findViewById<View>(R.id.swNotifications).performClick()
        // Toggling the switch once is expected to leave notifications enabled in the repository.
        assertTrue(repo.isNotificationEnabled())
    }

    @Test
    fun aMessageGoneFromTheServerShowsAsUnavailable() {
        // Ids the backend does not hold, so loading the content must fail.
        val gone = NotificationItem(_id = "msg-404", contentId = "content-404", title = "Old", read = true)
        val detail = Robolectric.buildActivity(InboxDetailActivity::class.java, InboxDetailActivity.createIntent(context, gone)).setup().get()
        val content = detail.findViewById<TextView>(R.id.tvInboxDetailContent)
        waitUntil { content.text.toString() == detail.getString(R.string.inbox_detail_unavailable) }
    }

    /**
     * True only with exactly two rows and the default label visible on the given row.
     */
    private fun defaultShown(rows: LinearLayout, index: Int) =
        rows.childCount == 2 && rows.getChildAt(index).findViewById<View>(R.id.tvCardDefault).visibility == View.VISIBLE

    /**
     * Expiry and CVV stay fixed; only the number and e-mail vary. The click must hit an attached
     * listener.
     */
    private fun fillCard(screen: Activity, number: String, email: String) {
        screen.findViewById<EditText>(R.id.edtCardNumber).setText(number)
        screen.findViewById<EditText>(R.id.edtCardExpiry).setText("12/39")
        screen.findViewById<EditText>(R.id.edtCardCvv).setText("123")
        screen.findViewById<EditText>(R.id.edtCardEmail).setText(email)
        assertTrue(screen.findViewById<View>(R.id.btnSaveCard).performClick())
    }

    /**
     * Reads the add-card error text, which is empty until a save fails.
     */
    private fun error(screen: Activity) = screen.findViewById<TextView>(R.id.tvAddCardError).text.toString()

    /** Waits for the provider's screen, then returns its answer to the app (after beforeAnswer on the client secret). */
    private fun providerAnswers(screen: AppCompatActivity, beforeAnswer: (String) -> Unit = {}): Intent {
        var started: Intent? = null
        // nextStartedActivityForResult removes what it returns, so the intent is captured the
        // first time one appears.
        waitUntil { started = shadowOf(screen).nextStartedActivityForResult?.intent; started != null }
        beforeAnswer(started!!.getStringExtra("client_secret")!!)
        // The started intent is sent back as the result data, so the app gets the same extras,
        // client secret included.
        shadowOf(screen).receiveResult(started, Activity.RESULT_OK, started)
        return started!!
    }
}
