/*
 * Runs the launcher, sign-in and home screens under Robolectric against a BackendStandIn with one
 * fleet and an app config that points at the backend's own URL. setUp stores the config server in
 * shared preferences and the fleet's servers in the repository; useFleet lets a test swap the
 * fleet or server before it starts a screen. Screens are driven by clicks and typing. waitForStart
 * and waitUntil poll the main looper until the next activity starts or a view changes, and
 * backend.hits then counts which requests were made.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.qupworld.coastcab.R
import com.qupworld.lib.library.QUpReferrer
import com.ralvalix.pegasus.App
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.launch.LauncherActivity
import com.ralvalix.pegasus.ui.signin.SignInActivity
import org.junit.After
import org.junit.Assume
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.backend.BackendStandIn

/** The app's start, sign-in and home through their screens, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private lateinit var backend: BackendStandIn
    private lateinit var repo: AppRepository
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val phone = "6502530000"

    @Before
    fun setUp() {
        backend = BackendStandIn.start(0)
        backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 2, null)
        // The app config's domain is the backend itself.
        backend.setAppConfig("coastcab_p", backend.url, false)
        context.getSharedPreferences("QUp", Context.MODE_PRIVATE).edit().putString("configServer", backend.url).commit()
        repo = App.get(context).component.repository()
        useFleet("coastcab", backend.url)
    }

    @After
    fun tearDown() {
        repo.clearRemoteSession()
        backend.stop()
    }

    /** The device's settings: the server it reaches and the fleet it belongs to. */
    private fun useFleet(fleetId: String, server: String) =
        repo.saveServerConfig(server, "local", fleetId, "US", QueryBuilder.clientId(fleetId), "", server, server)

    @Test
    fun aFreshStartReachesSignIn() {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // A start with no stored user asks for fleet info exactly once and moves on to sign-in.
        assertEquals(SignInActivity::class.java.name, waitForStart(launcher).component?.className)
        assertEquals(1, backend.hits("POST /api/fleet/info 200"))
    }

    @Test
    fun signInByPhoneLandsOnHomeAndTheNextStartGoesStraightHome() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        enterPhone(signIn, phone)
        // The !! fails at once if the backend sent no code to the phone.
        type(signIn, R.id.edtSignInCode, backend.sentCode(phone)!!)
        click(signIn, R.id.btnSignInVerify)
        // Home starts only after a correct code, and the stored user then carries the number that
        // was typed.
        assertEquals(HomeActivity::class.java.name, waitForStart(signIn).component?.className)
        assertEquals(phone, repo.getUserInfo().phoneFormat?.number)

        // A new run of the app: the stored user logs in by itself and home loads its data.
        repo.clearRemoteSession()
        backend.addPoints("coastcab", phone, 12.0)
        backend.addMerchant("coastcab", "Harbour Deli", 37.8, -122.4)
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // Home is built from the intent the launcher started, so it gets the launcher's extras.
        val home = Robolectric.buildActivity(HomeActivity::class.java, waitForStart(launcher)).setup().get()
        assertEquals(HomeActivity::class.java.name, home.intent.component?.className)
        val points = home.findViewById<TextView>(R.id.tvHomePoints)
        // Waits both for the points to show and for the backend to hold a subscription for the
        // user's id.
        waitUntil { points.visibility == View.VISIBLE && backend.isSubscribed("coastcab", repo.getUserId()) }
        // The 12.0 points show as the whole number 12.
        assertEquals("Points: 12", points.text.toString())
        assertEquals(listOf("booking", "merchants"), home.viewModel.home.value?.get("components"))
        // The one merchant added makes a total of 1.0.
        assertEquals(1.0, home.viewModel.merchants.value?.get("total"))
    }

    @Test
    fun aWrongCodeIsShownAndNothingSignsIn() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        enterPhone(signIn, phone)
        type(signIn, R.id.edtSignInCode, "0000")
        click(signIn, R.id.btnSignInVerify)
        val error = signIn.findViewById<TextView>(R.id.tvSignInCodeError)
        waitUntil { error.visibility == View.VISIBLE }
        assertEquals(signIn.getString(R.string.error_verify_code_invalid), error.text.toString())
        // The spinner dialog has been closed, and the backend never counted a successful login.
        assertFalse("the loading spinner is gone", ShadowDialog.getLatestDialog().isShowing)
        assertEquals(0, backend.hits("login ok"))
    }

    @Test
    fun aNumberTheCountryDoesNotHaveIsRefusedBeforeAnyRequest() {
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        click(signIn, R.id.btnSignInStart)
        waitUntil { signIn.viewModel.selectedCountry.value != null }
        // Two digits are not a valid number for the selected country, so the screen refuses them
        // itself and no link_phone request is made.
        type(signIn, R.id.edtSignInPhone, "12")
        click(signIn, R.id.btnSignInNext)
        assertEquals(signIn.getString(R.string.error_phone_number_invalid), signIn.findViewById<TextView>(R.id.tvSignInPhoneError).text.toString())
        assertEquals(0, backend.hits("POST /api/v3/profile/link_phone 200"))
    }

    @Test
    fun aReferralLinkSignsInWithTheReferredPhone() {
        backend.addReferral("ref-1", "coastcab", "6502530001", "US", "Ann")
        // Sets the install referrer to ref-1, which the backend maps to the referred phone.
        QUpReferrer.setReferrer(context, "ref-1", null, null, "invite")
        val signIn = Robolectric.buildActivity(SignInActivity::class.java).setup().get()
        // The referred phone is new on this device: the sign-in sends it a code and asks for it.
        waitUntil { signIn.viewModel.stepState.value == 2 }
        assertNotNull(backend.sentCode("6502530001"))
    }

    @Test
    fun theStartReportsAFleetTheServerDoesNotKnowAndAnUnreachableServer() {
        // The backend never registered this fleet id, so the launcher shows the invalid-fleet
        // message.
        useFleet("elsewhere", backend.url)
        val unknown = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val message = unknown.findViewById<TextView>(R.id.tvLauncherMessage)
        waitUntil { message.text.toString() == unknown.getString(R.string.launcher_invalid_fleet) }

        // A loopback port with no server, so the requests fail to connect and the launcher offers
        // a retry.
        useFleet("coastcab", "http://127.0.0.1:1")
        val unreachable = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        val retry = unreachable.findViewById<View>(R.id.btnLauncherRetry)
        waitUntil { retry.visibility == View.VISIBLE }
        assertEquals(unreachable.getString(R.string.launcher_unreachable),
            unreachable.findViewById<TextView>(R.id.tvLauncherMessage).text.toString())
    }

    @Test
    fun aDeepLinkWithNothingOpenStartsTheLauncherButATopUpResultDoesNot() {
        // DeepLinkReceiveActivity names DeliveryActivity: it joins the build with the delivery screens.
        val receiver = try {
            @Suppress("UNCHECKED_CAST")
            Class.forName("com.ralvalix.pegasus.ui.home.DeepLinkReceiveActivity") as Class<Activity>
        } catch (e: ClassNotFoundException) {
            null
        }
        // Skips the test, rather than failing it, when the class is not in the build.
        Assume.assumeNotNull(receiver)
        val controller = Robolectric.buildActivity(receiver, Intent(Intent.ACTION_VIEW, Uri.parse("https://coastcab.example/open"))).setup()
        // A general link with nothing open hands off to the launcher and finishes.
        assertEquals(LauncherActivity::class.java.name, shadowOf(controller.get()).nextStartedActivity?.component?.className)
        assertTrue(controller.get().isFinishing)
        // The first receiver is taken down before the second one is built.
        controller.pause().stop().destroy()

        val topUp = Robolectric.buildActivity(receiver, Intent(Intent.ACTION_VIEW, Uri.parse("com.example.app.topUpResult://done"))).setup().get()
        // A top-up result link starts nothing from here, yet the receiver still finishes.
        assertNull(shadowOf(topUp).nextStartedActivity)
        assertTrue(topUp.isFinishing)
    }

    /**
     * The same steps signInOnScreen takes, up to the code step; typing the code is left to the
     * caller.
     */
    private fun enterPhone(signIn: SignInActivity, number: String) {
        click(signIn, R.id.btnSignInStart)
        waitUntil { signIn.viewModel.selectedCountry.value?.mCountryISO == "US" }
        type(signIn, R.id.edtSignInPhone, number)
        click(signIn, R.id.btnSignInNext)
        waitUntil { signIn.viewModel.stepState.value == 2 }
    }

    private fun type(activity: Activity, id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    private fun click(activity: Activity, id: Int) {
        // Asserting the result of performClick fails the test when the view has no click listener.
        assertTrue(activity.findViewById<View>(id).performClick())
    }

    private fun waitForStart(activity: Activity): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in next and
        // read only once.
        waitUntil { next = shadowOf(activity).nextStartedActivity; next != null }
        return next!!
    }
}
