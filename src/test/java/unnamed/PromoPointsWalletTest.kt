/*
 * Drives the promo, point, point-history, transaction-history and top-up activities under
 * Robolectric against a BackendStandIn started for each test, with a passenger already signed in
 * by phone. Setup registers a fleet, points the app's repository at the backend, stores the
 * servers its load balancer names and a user for the device, then signs in and reads the backend's
 * id for the phone. Tests seed the backend's promoWallet under that id before they open a screen.
 * The backend answers on other threads, so every check polls through waitFor, which runs the main
 * looper between tries. Teardown ends the remote session first and only then stops the backend.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.test.core.app.ApplicationProvider
import com.qupworld.coastcab.R
import com.google.gson.JsonParser
import com.ralvalix.pegasus.App
import com.ralvalix.pegasus.ui.home.DeepLinkReceiveActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.point.PointActivity
import com.ralvalix.pegasus.ui.pointhistory.PointHistoryActivity
import com.ralvalix.pegasus.ui.promo.PromoActivity
import com.ralvalix.pegasus.ui.wallet.TransactionHistoryActivity
import com.ralvalix.pegasus.ui.wallet.topup.TopupActivity
import kotlinx.coroutines.runBlocking
import java.time.Duration
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import stubs.backend.BackendStandIn

/** The promo, point, point-history, transaction-history and top-up screens against the backend stand-in, signed in. */
@RunWith(RobolectricTestRunner::class)
class PromoPointsWalletTest {
    /**
     * A new backend comes from BackendStandIn.start(0) in each setup, so no test sees another's
     * promos, points or transactions.
     */
    private lateinit var backend: BackendStandIn
    private lateinit var repo: AppRepository
    /**
     * The backend's id for the signed-in phone, read once sign-in is done. Grants, points,
     * transactions and card settings are all keyed by it.
     */
    private lateinit var userId: String
    /**
     * Kept so a test can change the fleet's settings after setup, as the wallet test does before
     * it logs in again.
     */
    private lateinit var fleet: BackendStandIn.Fleet
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val phone = "5550123"
    /**
     * Every promo here is valid from past to future, a window that is open on any day the tests
     * run.
     */
    private val past = "2020-01-01T00:00:00.000Z"
    private val future = "2099-01-01T00:00:00.000Z"

    @Before
    fun signIn() = runBlocking {
        backend = BackendStandIn.start(0)
        fleet = backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 3, "s3cret")
        repo = App.get(context).component.repository()
        // The repository is pointed at the backend before the load balancer request, so that
        // request goes to it.
        repo.initServer(backend.url)
        val lb = repo.getLoadBalancer(JSONObject().put("fleetId", "coastcab"))
        // Stores the servers the load balancer named, so calls made later by the screens reach
        // this backend.
        repo.saveServerConfig(lb.server, lb.serverName, lb.fleetId, lb.location, lb.clientId, lb.clientSecret, lb.report, lb.menu)
        // The saved user carries the fleet, device and phone before sign-in; the backend's own id
        // for the phone is only read after it.
        repo.saveUserInfo(User().apply { userId = "pending"; fleetId = "coastcab"; imei = "device-1"; phoneFormat = User.PhoneFormat(phone, "US") })
        signInByPhone(repo, backend, phone)
        // The !! stops setup at once if sign-in left no user for the phone on the backend.
        userId = backend.userId("coastcab", phone)!!
    }

    @After
    fun tearDown() {
        repo.clearRemoteSession()
        backend.stop()
    }

    @Test
    fun twoPromosListedAndTheOneUsedGoesBackToTheBooking() {
        grant("SUMMER5", "5.00 USD")
        grant("RIDE10", "10%")
        // Opened as if from a new booking, paid by card, so each promo row offers Use.
        val activity = promoScreen("new_book")
        val list = activity.findViewById<ListView>(R.id.lvPromo)
        // The list fills only once the backend answers; a count of 2 means both granted promos
        // arrived.
        waitFor("two promos") { list.adapter.count == 2 }
        val row = row(list, 0)
        // A row joins code and value, so SUMMER5 with 5.00 USD reads "SUMMER5 (5.00 USD)"; row 0
        // is the promo granted first.
        assertEquals("SUMMER5 (5.00 USD)", row.findViewById<TextView>(R.id.tvPromoCode).text.toString())
        assertEquals("Use", row.findViewById<TextView>(R.id.tvUse).text.toString())

        // Using row 1, RIDE10, finishes the screen with RESULT_OK and hands the code back inside
        // an Address under the promo extra.
        row(list, 1).findViewById<View>(R.id.tvUse).performClick()
        waitFor("the result") { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("RIDE10", (shadowOf(activity).resultIntent.getSerializableExtra("promo") as Address).promotionCode)
    }

    @Test
    fun refusedPromosShowTheirReasons() {
        grant("RIDE10", "10%")
        // CASHONLY takes only cash payments, while promoScreen opens the screen for a credit
        // payment, so the backend refuses it.
        backend.promoWallet.addPromo("CASHONLY", "2.00 USD", past, future, paymentTypes = setOf("cash"))
        backend.promoWallet.grantPromo(userId, "CASHONLY")
        val activity = promoScreen("new_book")
        val list = activity.findViewById<ListView>(R.id.lvPromo)
        waitFor("two promos") { list.adapter.count == 2 }

        // Not for the chosen card (431).
        row(list, 1).findViewById<View>(R.id.tvUse).performClick()
        // The toast quotes the card type and mask that promoScreen passes in.
        waitForToast("This promo cannot be used with Visa ****4242")

        // A profile not verified (427).
        backend.promoWallet.setProfileVerified(userId, false)
        // Row 0 is RIDE10, the promo granted first. It is refused only now, after the profile is
        // marked unverified.
        row(list, 0).findViewById<View>(R.id.tvUse).performClick()
        waitForToast("Verify your profile to use the 10% promo")

        // An unknown code typed in and added.
        activity.findViewById<EditText>(R.id.edtPromoCode).setText("NOPE")
        // btnApply sends the typed code. An unknown code only raises a toast and leaves the screen
        // open, as the last assert checks.
        activity.findViewById<View>(R.id.btnApply).performClick()
        waitForToast("This promo code does not exist")
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun fromTheAccountTabACodeIsFoundAddedAndListedWithoutUse() {
        backend.promoWallet.addPromo("SUMMER5", "5.00 USD", past, future)
        backend.promoWallet.addPromo("SUMMIT", "1.00 USD", past, future)
        // From home there is no card, so rows offer Add, not Use. The notification extras make the
        // screen report an opening of the spring campaign.
        val intent = PromoActivity.createIntent(context, PromoRequest("home", "", "1 Main St", null))
            .putExtra("is_from_notification", true).putExtra("campaignId", "spring")
        val activity = Robolectric.buildActivity(PromoActivity::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.lvPromo)
        // The count must be exactly 1, so the screen reports the opening once.
        waitFor("the campaign opening") { backend.promoWallet.campaignOpens("spring") == 1 }

        // Typing a prefix searches the backend: SUMM matches both SUMMER5 and SUMMIT, and neither
        // is granted yet.
        activity.findViewById<EditText>(R.id.edtPromoCode).setText("SUMM")
        waitFor("two search hits") { list.adapter.count == 2 }
        assertEquals("Add", row(list, 0).findViewById<TextView>(R.id.tvUse).text.toString())
        // Adding the first hit grants it. The screen then clears the field and lists only the
        // passenger's own promos: one row, with Use hidden.
        row(list, 0).findViewById<View>(R.id.tvUse).performClick()
        waitForToast("Promo code added")
        waitFor("the passenger's promos") { list.adapter.count == 1 && activity.findViewById<EditText>(R.id.edtPromoCode).text.isEmpty() }
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.tvUse).visibility)
    }

    @Test
    fun pointsAreShownAndRedeemedWhileTheyLast() {
        backend.promoWallet.addPromo("FREE5", "5.00 USD", past, future)
        // The reward costs 300 points and gives FREE5 when redeemed.
        backend.promoWallet.addReward("r1", "5 USD off", 300, "FREE5")
        // The two rides add up to 200 + 300 = 500, shown both as the balance and as the earned
        // total.
        backend.promoWallet.earnPoints(userId, 200, "Ride 1")
        backend.promoWallet.earnPoints(userId, 300, "Ride 2")
        val activity = Robolectric.buildActivity(PointActivity::class.java).setup().get()
        val points = activity.findViewById<TextView>(R.id.tvPoints)
        waitFor("the balance") { points.text.toString() == "500" }
        assertEquals("Earned: 500", activity.findViewById<TextView>(R.id.tvEarned).text.toString())

        // The lambda looks the button up again on every call, so it always finds the row that
        // llRedeem holds at that moment.
        val redeem = { activity.findViewById<android.view.ViewGroup>(R.id.llRedeem).getChildAt(0).findViewById<View>(R.id.btnRedeem) }
        waitFor("the reward") { activity.findViewById<android.view.ViewGroup>(R.id.llRedeem).childCount == 1 }
        redeem().performClick()
        waitForToast("Redeemed: promo FREE5 added")
        // 500 less the reward's cost of 300 leaves 200.
        waitFor("the new balance") { points.text.toString() == "200" }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // one click per half second
        // 200 is below the cost of 300, so this second redeem is refused.
        redeem().performClick()
        waitForToast("Not enough points")
    }

    @Test
    fun pointHistoryPagesByTypeAndAnEmptyTypeSaysSo() {
        // Twenty-five rides of 10 points each, numbered from Ride 1 to Ride 25.
        repeat(25) { backend.promoWallet.earnPoints(userId, 10, "Ride ${it + 1}") }
        val activity = Robolectric.buildActivity(PointHistoryActivity::class.java).setup().get()
        val list = activity.findViewById<ListView>(R.id.lvHistory)
        val more = activity.findViewById<View>(R.id.btnLoadMore)
        // A page holds 20 entries, so the first page shows 20 and offers Load more for the 5 that
        // remain.
        waitFor("the first page") { list.adapter.count == 20 && more.visibility == View.VISIBLE }
        more.performClick()
        // The second page brings the last 5, which makes 25. Load more hides because nothing is
        // left.
        waitFor("the second page") { list.adapter.count == 25 && more.visibility == View.GONE }

        // Switching the list to the redeem type reloads it. There are no redemptions, so the list
        // is empty and tvEmpty shows.
        activity.findViewById<View>(R.id.rbRedeem).performClick()
        waitFor("the empty state") { activity.findViewById<View>(R.id.tvEmpty).visibility == View.VISIBLE }
        assertEquals(0, list.adapter.count)
    }

    @Test
    fun transactionHistoryLoadsMoreByOffsetAndRefreshes() {
        // Descriptions count down from "Top-up 25" to "Top-up 1" as entries are added.
        repeat(25) { backend.promoWallet.addTransaction(userId, "topUp", 10.0, "USD", "Top-up ${25 - it}") }
        val activity = Robolectric.buildActivity(TransactionHistoryActivity::class.java).setup().get()
        val rv = activity.findViewById<RecyclerView>(R.id.rvTransactionHistory)
        waitFor("the first page") { rv.adapter!!.itemCount == 20 }
        // Scrolling to the last of the first 20 rows asks for the next offset, which adds the
        // remaining 5.
        rv.scrollToPosition(19)
        waitFor("the next page") { rv.adapter!!.itemCount == 25 }

        val swipe = activity.findViewById<SwipeRefreshLayout>(R.id.swipeTransactionHistory)
        // Reads the listener from SwipeRefreshLayout's private mListener field and calls it
        // directly, as a swipe would.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
        // A refresh starts again from offset zero, so the list drops back to one page of 20 and
        // the spinner stops.
        waitFor("the reload") { rv.adapter!!.itemCount == 20 && !swipe.isRefreshing }
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewEmpty).visibility)
    }

    @Test
    fun anEmptyHistoryOffersATopUpInTheWalletsCurrencyOnlyWhenTheFleetHasAWallet() {
        // The fleet has no wallet yet, so the empty state shows with no top-up button.
        val empty = Robolectric.buildActivity(TransactionHistoryActivity::class.java).setup().get()
        waitFor("the empty state") { empty.findViewById<View>(R.id.viewEmpty).visibility == View.VISIBLE }
        assertEquals(View.GONE, empty.findViewById<View>(R.id.btnAction).visibility)

        // The fleet gets a wallet: the next sign-in keeps that, and home learns the wallet's currency.
        fleet.settings = JsonParser.parseString("{wallet:{active:true}}").asJsonObject
        // getOrThrow fails the test if this login does not succeed.
        runBlocking { socketLogin(repo, phone, null).getOrThrow() }
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Home loads the wallet. The history screen opened after it relies on that wallet for its
        // currency.
        waitFor("the wallet") { home.viewModel.wallet.value != null }
        val activity = Robolectric.buildActivity(TransactionHistoryActivity::class.java).setup().get()
        val button = activity.findViewById<TextView>(R.id.btnAction)
        waitFor("the top-up button") { button.visibility == View.VISIBLE }
        assertEquals("Top up", button.text.toString())
        button.performClick()
        // The top-up screen is built from the intent the button started, and it shows the wallet's
        // currency, USD.
        val topUp = Robolectric.buildActivity(TopupActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        assertEquals("USD", topUp.findViewById<TextView>(R.id.tvCurrency).text.toString())
        // The history screen finishes once it hands off to top-up.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun topUpIsChargedOnlyWhenTheCardPays() {
        // Until setCardPays is called, the backend declines the card, so the first try for 25 only
        // shows the decline.
        val activity = Robolectric.buildActivity(TopupActivity::class.java, TopupActivity.newIntent(context, "USD")).setup().get()
        activity.findViewById<EditText>(R.id.edtAmount).setText("25")
        activity.findViewById<View>(R.id.btnTopup).performClick()
        waitForToast("The card was declined")

        backend.promoWallet.setCardPays(userId, true)
        // Lets a second pass on the main looper's clock before the button is tapped again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.btnTopup).performClick()
        // The balance shows the charged 25 with two decimals and the currency. The screen stays
        // open after it.
        waitFor("the new balance") { activity.findViewById<TextView>(R.id.tvBalance).text.toString() == "Balance: 25.00 USD" }
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun theTopUpResultLinkReopensThePausedTopUpScreen() {
        // The top-up screen is created and then paused and stopped, so it exists but is not in
        // front.
        Robolectric.buildActivity(TopupActivity::class.java, TopupActivity.newIntent(context, "USD")).setup().pause().stop()
        val link = Robolectric.buildActivity(DeepLinkReceiveActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("com.example.app.topUpResult://done"))).create().get()
        // The receiver answers the topUpResult link by starting TopupActivity.
        assertEquals(TopupActivity::class.java.name, shadowOf(link).nextStartedActivity.component!!.className)
    }

    /**
     * Adds a promo valid from past to future and gives it to the signed-in passenger.
     */
    private fun grant(code: String, value: String) {
        backend.promoWallet.addPromo(code, value, past, future)
        backend.promoWallet.grantPromo(userId, code)
    }

    /**
     * Opens the promo screen as coming from from, for a credit payment with a Visa ending
     * ****4242. The refusal toasts quote this card.
     */
    private fun promoScreen(from: String): PromoActivity {
        val card = PaymentCard().apply { cardType = "Visa"; cardMask = "****4242" }
        val params = JSONObject().put("paymentType", "credit").toString()
        val intent = PromoActivity.createIntent(context, PromoRequest(from, params, "1 Main St", card))
        return Robolectric.buildActivity(PromoActivity::class.java, intent).setup().get()
    }

    /**
     * Builds the row straight from the adapter with no recycled view, so it works without
     * measuring or laying out the list.
     */
    private fun row(list: ListView, position: Int): View = list.adapter.getView(position, null, list)

    /**
     * Only the latest toast is compared, so each wait matches what the step just raised as long as
     * its text differs from the toast before it.
     */
    private fun waitForToast(text: String) = waitFor("toast \"$text\"") { ShadowToast.getTextOfLatestToast() == text }
}
