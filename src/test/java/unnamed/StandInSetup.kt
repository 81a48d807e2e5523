/*
 * Shared helpers for the Robolectric tests: they point the app's repository at BackendStandIn, log
 * in over the socket, poll the main looper, and drive screens (sign-in, my bookings, add card,
 * home, delivery) into states other tests start from. The delivery helpers build on each other.
 * serveDeliveries seeds the backend, openDeliveryFromHome adds cards and opens the delivery
 * screen, and placeDelivery fills a stop and a package through fillStop and fillPackage before
 * placing the order. Every helper that waits goes through waitFor, because the backend answers on
 * other threads and the UI only changes when the main looper runs.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import android.widget.LinearLayout
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.maps.model.LatLng
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.qupworld.coastcab.R
import com.qupworld.mapprovider.map.QUpMap
import com.ralvalix.pegasus.App
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.card.AddCardActivity
import com.ralvalix.pegasus.ui.delivery.DeliveryActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.signin.SignInActivity
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn
import stubs.backend.DeliveryDesk

/**
 * Points the app at the backend stand-in as a device's settings would: the remote-config host,
 * the servers the store keeps for fleet "coastcab" and the socket's server. Returns the repository
 * of the app's graph.
 */
fun pointAppAt(backend: BackendStandIn, context: Context): AppRepository {
    // commit, unlike apply, writes before it returns, so the setting is stored before the
    // repository is fetched.
    context.getSharedPreferences("QUp", Context.MODE_PRIVATE).edit().putString("configServer", backend.url).commit()
    val repo = App.get(context).component.repository()
    // Every server slot, including report and menu, points at the backend, under the fleet's
    // client id from QueryBuilder.
    repo.saveServerConfig(backend.url, "local", "coastcab", "US", QueryBuilder.clientId("coastcab"), "", backend.url, backend.url)
    repo.initServer(backend.url)
    return repo
}

/** One login of phone (US, device "device-1") over the app's socket, with a verification code if given. */
suspend fun socketLogin(repo: AppRepository, phone: String, verifyCode: String?): Result<JSONObject> {
    // The listener completes this deferred with either the response or the ApiException, which
    // turns the callback into a suspend result.
    val outcome = CompletableDeferred<Result<JSONObject>>()
    val query = JSONObject().put("fleetId", "coastcab").put("imei", "device-1")
        .put("phone", JSONObject().put("number", phone).put("country", "US"))
    // Without a code, the backend refuses the login and sends one. Callers read it back with
    // sentCode for the second call.
    if (verifyCode != null) query.put("verifyCode", verifyCode)
    repo.login(query, object : RequestCallbacks.Listener {
        override fun onLoginSuccess(response: JSONObject) { outcome.complete(Result.success(response)) }
        override fun onLoginFailure(error: ApiException) { outcome.complete(Result.failure(error)) }
    })
    // withTimeout throws if no callback arrives within 30 s, so a silent login fails the test
    // instead of hanging it.
    return withTimeout(30_000) { outcome.await() }
}

/** Signs phone in as the sign-in screen does: a login that has the code sent, then one with that code. */
suspend fun signInByPhone(repo: AppRepository, backend: BackendStandIn, phone: String): JSONObject {
    // This first result is ignored: it is the refusal that makes the backend send the code.
    socketLogin(repo, phone, null)
    // getOrThrow makes a failed second login throw from here.
    return socketLogin(repo, phone, backend.sentCode(phone)).getOrThrow()
}

/** Runs the main looper until the condition holds (the stand-in answers on other threads), for up to 30 s. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 30_000
    while (true) {
        // Idles before each check, so work already posted to the main thread runs before the
        // condition is read.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Once 30 s have passed, check throws IllegalStateException naming what; otherwise the
        // loop sleeps 20 ms so the backend's threads can answer.
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(20)
    }
}

/**
 * The same wait, with a generic message on timeout.
 */
fun waitUntil(condition: () -> Boolean) = waitFor("the condition", condition)

/** My bookings (MyBookingsFragment) once the signed-in rider's list has come: what the row of bookId starts. */
fun openFromMyBookings(bookId: String): Intent {
    val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    // commitNow attaches the fragment at once, so its list can be found on the next line.
    host.supportFragmentManager.beginTransaction().add(android.R.id.content, MyBookingsFragment()).commitNow()
    val list = host.findViewById<RecyclerView>(R.id.rvBookings)
    waitFor("my bookings") { (list.adapter?.itemCount ?: 0) > 0 }
    // Measures and lays out at 1080 by 1920 so the RecyclerView creates child rows; without
    // layout, childCount stays 0.
    list.measure(0, 0); list.layout(0, 0, 1080, 1920)
    // Clicks every laid-out row and collects the intents they start. first returns the one whose
    // bookId matches, or throws NoSuchElementException if none does.
    return (0 until list.childCount).map { list.getChildAt(it).performClick(); shadowOf(host).nextStartedActivity }
        .first { it.getStringExtra("bookId") == bookId }
}

/** Phone sign-in through the sign-in screen, as a passenger does; it ends where home is started. */
fun signInOnScreen(backend: BackendStandIn, phone: String) {
    val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
    // performClick returns true only when a click listener ran, so each assert also checks that
    // the button is wired.
    assertTrue(signIn.findViewById<View>(R.id.btnSignInStart).performClick())
    waitUntil { signIn.viewModel.selectedCountry.value?.mCountryISO == "US" }
    signIn.findViewById<EditText>(R.id.edtSignInPhone).setText(phone)
    assertTrue(signIn.findViewById<View>(R.id.btnSignInNext).performClick())
    // Step 2 is code entry, reached once the backend has sent a code to the phone.
    waitUntil { signIn.viewModel.stepState.value == 2 }
    signIn.findViewById<EditText>(R.id.edtSignInCode).setText(backend.sentCode(phone)!!)
    assertTrue(signIn.findViewById<View>(R.id.btnSignInVerify).performClick())
    // Sign-in counts as done once the screen starts HomeActivity; home itself is not built here.
    waitUntil { shadowOf(signIn).nextStartedActivity?.component?.className == HomeActivity::class.java.name }
}

/**
 * The stand-in serves deliveries around San Francisco: a zone (Bike, the DELIVERY menu) whose package form asks
 * for the contents and cash on delivery, and the Bike's fare (4 + 2 a drop + 1 a km, and the services given).
 */
fun serveDeliveries(backend: BackendStandIn, services: Map<String, Double> = emptyMap()) {
    // The zone offers Bike with the DELIVERY menu under id m1, the id the next call fills.
    backend.delivery.addZone(DeliveryDesk.Zone(37.77, -122.42, 20.0, listOf("Bike"), listOf("DELIVERY"), "m1"))
    backend.delivery.addMenu("m1", JsonParser.parseString("""{"categories":[{"name":"Package","items":[
        {"componentType":"text","title":"Contents","rules":{"fieldKey":"contents","required":true},"available":true},
        {"componentType":"checkbox","title":"Cash on delivery","rules":{"fieldKey":"cashOnDelivery"},"available":true}]}]}""").asJsonObject)
    // With base 4, 2 per drop and 1 per km, one drop over 3 km comes to 4 + 2 + 3 = 9 USD before
    // services.
    backend.delivery.setRate("Bike", DeliveryDesk.Rate(4.0, 2.0, 1.0, "USD", services))
}

/**
 * The signed-in rider adds cards (one unless told) on the add-card screen, sets the map pin on the home tab at
 * 1 Market St and taps DELIVERY: the delivery screen that opens.
 */
fun openDeliveryFromHome(cards: Int = 1): DeliveryActivity {
    // Each card is entered on its own screen, and the next starts only after that screen finishes,
    // so cards are saved one after another.
    repeat(cards) {
        val card = Robolectric.buildActivity(AddCardActivity::class.java, AddCardActivity.createIntent(ApplicationProvider.getApplicationContext(), null)).setup().get()
        card.findViewById<EditText>(R.id.edtCardNumber).setText("4242 4242 4242 4242")
        card.findViewById<EditText>(R.id.edtCardExpiry).setText("12/39")
        card.findViewById<EditText>(R.id.edtCardCvv).setText("123")
        assertTrue(card.findViewById<View>(R.id.btnSaveCard).performClick())
        waitFor("the card") { card.isFinishing }
    }
    val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
    // single fails unless home holds exactly one BookingFragment.
    val tab = home.supportFragmentManager.fragments.filterIsInstance<BookingFragment>().single()
    // The shadow geocoder answers every reverse lookup with this one address, which gives the pin
    // its address line.
    shadowOf(tab.geocoder).setFromLocation(listOf(android.location.Address(java.util.Locale.US).apply { setAddressLine(0, "1 Market St") }))
    // The pin is moved inside the zone. The wait below holds until the trip details carry a
    // DELIVERY vehicle type for that spot.
    home.findViewById<QUpMap>(R.id.map).moveCamera(LatLng(37.79, -122.40), false)
    waitFor("the zone's deliveries") { tab.homeViewModel!!.tripViewModel.tripDetails.value?.getVehicleType(TripDetails.PricingMode.DELIVERY) != null }
    // The tab is found by the ordinal of MenuType.DELIVERY, so the order of the tabs has to match
    // the enum.
    assertTrue(home.findViewById<TabLayout>(R.id.tabMenu).getTabAt(TripDetails.MenuType.DELIVERY.ordinal)!!.view.performClick())
    val opened = shadowOf(home).nextStartedActivity
    assertEquals(DeliveryActivity::class.java.name, opened.component?.className)
    // Robolectric only records the started intent, so the delivery screen is built from it here.
    return Robolectric.buildActivity(DeliveryActivity::class.java, opened).setup().get()
}

/** Fills the open address sheet: the place the picker returns, then name and phone; Save. */
fun fillStop(a: DeliveryActivity, stop: Place, name: String, phone: String) {
    // The sheet must have started the picker for a result; its intent is needed to send the result
    // back.
    val picker = shadowOf(a).nextStartedActivityForResult
    assertNotNull("the address picker opens for a stop without an address", picker)
    // The chosen place comes back as RESULT_OK under the destination extra.
    shadowOf(a).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("destination", stop))
    // With a condition that is always true, waitUntil just idles the main looper once so the
    // result is handled.
    waitUntil { true }
    a.findViewById<EditText>(R.id.edt_name).setText(name)
    a.findViewById<EditText>(R.id.edt_phone).setText(phone)
    a.findViewById<Button>(R.id.btn_save).performClick()
    waitUntil { true }
}

/** Fills the package form the stand-in serves for the vehicle, then Review. */
fun fillPackage(a: DeliveryActivity, contents: String) {
    // Two children: the contents field and the cash-on-delivery box, in the order the menu lists
    // them.
    waitFor("the package form") { a.findViewById<LinearLayout?>(R.id.dynamic_view)?.childCount == 2 }
    val review = a.findViewById<Button>(R.id.btn_review)
    val form = a.findViewById<LinearLayout>(R.id.dynamic_view)
    // Contents is required, so Review starts disabled.
    assertFalse("the required contents are missing", review.isEnabled)
    (form.getChildAt(0) as EditText).setText(contents)
    // Ticks cash on delivery. Review enables once the required contents are in.
    form.getChildAt(1).performClick()
    assertTrue(review.isEnabled)
    review.performClick()
    waitUntil { true }
}

/** On the delivery screen: a recipient at 500 Castro St (Ana) with her package, then Place order; the booking the order opens. */
fun placeDelivery(backend: BackendStandIn, a: DeliveryActivity): String {
    // Tapping child 1 of the info container opens the stop sheet, whose address picker fillStop
    // expects to have started.
    a.findViewById<LinearLayout>(R.id.ll_container_info).getChildAt(1).performClick()
    waitUntil { true }
    fillStop(a, Place("500 Castro St, San Francisco", 37.76, -122.43), "Ana", "5550111")
    fillPackage(a, "Books")
    a.findViewById<Button>(R.id.btn_cancel).performClick()
    // Waits until the backend holds an order and the screen is finishing.
    waitFor("the order") { backend.delivery.orders().isNotEmpty() && a.isFinishing }
    // Drains every started intent. single fails unless exactly one opened MyBookDetailActivity,
    // whose bookId is returned.
    return generateSequence { shadowOf(a).nextStartedActivity }
        .single { it.component?.className == MyBookDetailActivity::class.java.name }.getStringExtra("bookId")!!
}
