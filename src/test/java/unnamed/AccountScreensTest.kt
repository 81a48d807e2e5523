/*
 * Drives the account tab's screens under Robolectric against a local BackendStandIn, checking both
 * what each screen shows and what the backend then stores. Each test starts from one fleet with
 * emergency contacts and points switched on and a passenger already signed in, then opens a
 * screen, acts on its views and polls with waitUntil until the backend or the screen reflects the
 * change. The backend is the shared record of truth: most tests read contacts, places, travellers
 * or tips back from it instead of trusting the screen alone. Setup must run in order, since the
 * app configuration points at the running backend's URL, and the repository and sign-in both
 * depend on that configuration.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.ui.about.AboutActivity
import com.ralvalix.pegasus.ui.corporate.CorporateActivity
import com.ralvalix.pegasus.ui.emergency.EmergencyActivity
import com.ralvalix.pegasus.ui.events.EventsActivity
import com.ralvalix.pegasus.ui.home.HomeActivity
import com.ralvalix.pegasus.ui.launch.LauncherActivity
import com.ralvalix.pegasus.ui.place.PlaceDetailActivity
import com.ralvalix.pegasus.ui.point.PointActivity
import com.ralvalix.pegasus.ui.profile.ProfileActivity
import com.ralvalix.pegasus.ui.refer.ReferActivity
import com.ralvalix.pegasus.ui.signin.SignInActivity
import kotlinx.coroutines.runBlocking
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.backend.BackendStandIn
import stubs.facebook.FacebookSignIn

/** The screens the account tab opens, signed in against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    /**
     * Recreated for every test in setUp and stopped in tearDown, so no contacts, places or
     * accounts carry over between tests.
     */
    private lateinit var backend: BackendStandIn
    private lateinit var repo: AppRepository
    private val context = ApplicationProvider.getApplicationContext<Context>()
    /**
     * Passenger every test signs in as; backend lookups such as contactsOf and travellerOf are
     * keyed by this number and the fleet id.
     */
    private val phone = "6502530000"

    @Before
    fun setUp() {
        // Must start before anything else, because the app configuration in the next lines is
        // given this backend's url.
        backend = BackendStandIn.start(0)
        // Emergency contacts are on for this fleet and it runs a points programme; pricing is off.
        backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 2, null).apply {
            // Gson's parseString is lenient, so the unquoted keys are accepted; sosEnabled is what
            // switches emergency contacts on for this fleet.
            settings = JsonParser.parseString("{fleetConfig:{sosEnabled:true}}").asJsonObject
            points = true
        }
        // Ties the app id that the fleet lists in its set to this backend's address, so the
        // repository built next talks to it.
        backend.setAppConfig("coastcab_p", backend.url, false)
        repo = pointAppAt(backend, context)
        // Signs in through the screens rather than the repository, so each test begins with a
        // stored user.
        signInOnScreen(backend, phone)
    }

    @After
    fun tearDown() {
        // Set through the type rather than an instance, so a value left by the Facebook test would
        // carry into later tests without this reset.
        FacebookSignIn.signedIn = null
        // Runs before backend.stop so the session can still be cleared while the backend is up.
        repo.clearRemoteSession()
        backend.stop()
    }

    @Test
    fun emergencyContactsAreAddedCheckedAndDeleted() {
        val screen = Robolectric.buildActivity(EmergencyActivity::class.java).setup().get()
        // Contacts are only saved once the screen has loaded its selected country.
        waitUntil { screen.viewModel.selectedCountry.value != null }
        saveContact(screen, "Ann", "4155550101")
        waitUntil { rows(screen, R.id.contactList) == 1 }
        saveContact(screen, "Bob", "4155550102")
        waitUntil { rows(screen, R.id.contactList) == 2 }
        // The server keeps contacts in the order they were saved.
        assertEquals(listOf("Ann", "Bob"), backend.contactsOf("coastcab", phone).map { it.get("name").asString })

        // A number the server cannot use, and one already saved, are refused with their messages.
        val error = screen.findViewById<TextView>(R.id.tvContactError)
        saveContact(screen, "Cid", "12")
        waitUntil { error.text.toString() == screen.getString(R.string.error_phone_number_invalid) }
        // Bob's number under a new name still counts as existing, so duplicates are found by
        // number, not by name.
        saveContact(screen, "Cid", "4155550102")
        waitUntil { error.text.toString() == screen.getString(R.string.error_contact_exist) }

        // Tapping a contact edits it; a long press deletes it.
        val list = screen.findViewById<LinearLayout>(R.id.contactList)
        // Row 0 is Ann, since rows follow save order; the click loads her into the form, so the
        // next save edits her instead of adding a contact.
        list.getChildAt(0).performClick()
        screen.findViewById<EditText>(R.id.edtContactName).setText("Ann Lee")
        click(screen, R.id.btnSaveContact)
        waitUntil { backend.contactsOf("coastcab", phone).any { it.get("name").asString == "Ann Lee" } }
        // The count staying at 2 shows the edit replaced Ann rather than adding a third row.
        waitUntil { rows(screen, R.id.contactList) == 2 }
        // Row 1 is Bob; the long press deletes him, leaving only the renamed Ann on both the
        // screen and the server.
        list.getChildAt(1).performLongClick()
        waitUntil { rows(screen, R.id.contactList) == 1 }
        assertEquals(listOf("Ann Lee"), backend.contactsOf("coastcab", phone).map { it.get("name").asString })
    }

    @Test
    fun savedPlacesNeedANameAndOneHome() {
        val screen = Robolectric.buildActivity(PlaceDetailActivity::class.java).setup().get()
        val error = screen.findViewById<TextView>(R.id.tvPlaceError)
        savePlace(screen, "Home", "1 Main St", R.id.rbPlaceHome)
        waitUntil { rows(screen, R.id.placeList) == 1 }
        savePlace(screen, "Gym", "2 Side St", R.id.rbPlaceOther)
        waitUntil { rows(screen, R.id.placeList) == 2 }

        // An empty name is refused even though the address and type are valid.
        savePlace(screen, "", "3 Far St", R.id.rbPlaceOther)
        waitUntil { error.text.toString() == screen.getString(R.string.name_is_required) }
        // A second place of the home type is refused even with its own name and address, so at
        // most one home is allowed.
        savePlace(screen, "Flat", "4 New St", R.id.rbPlaceHome)
        waitUntil { error.text.toString() == screen.getString(R.string.home_already_exists) }

        // The home place edited keeps its id; the gym removed is gone from the server too.
        screen.findViewById<LinearLayout>(R.id.placeList).getChildAt(0).performClick()
        screen.findViewById<EditText>(R.id.edtPlaceAddress).setText("5 Main St")
        click(screen, R.id.btnSavePlace)
        // Passes only if the edit reached the server as the new address of an existing place.
        waitUntil { backend.placesOf("coastcab", phone).any { it.get("address").asString == "5 Main St" } }
        screen.findViewById<LinearLayout>(R.id.placeList).getChildAt(1).performLongClick()
        waitUntil { rows(screen, R.id.placeList) == 1 }
        // One place left and still named Home, so the edit kept the home row and the long press
        // removed the gym.
        assertEquals(listOf("Home"), backend.placesOf("coastcab", phone).map { it.get("name").asString })
    }

    @Test
    fun theCorporateProfileOpensFromTheProfileAndAConflictingIdIsRefused() {
        backend.addCompany("corp-1", "Acme")
        // Last argument is a status: as the assertions read, 0 shows as inactive and 1 as in
        // review; the other passenger's B2 profile uses 2.
        backend.setTraveller("coastcab", phone, "corp-1", "A1", 0)
        backend.setTraveller("coastcab", "6502539999", "corp-1", "B2", 2)
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val corporate = profile.findViewById<TextView>(R.id.tvCorporate)
        waitUntil { corporate.text.toString() == "Acme" }
        corporate.performClick()
        // Reuses the Intent ProfileActivity started, so the corporate screen opens with exactly
        // the extras the profile passed.
        val screen = Robolectric.buildActivity(CorporateActivity::class.java, shadowOf(profile).nextStartedActivity).setup().get()
        // Runs work posted to the main looper so the status and ID fields are filled before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(screen.getString(R.string.inactive), screen.findViewById<TextView>(R.id.tvStatus).text.toString())
        val corpId = screen.findViewById<EditText>(R.id.edtCorpId)
        assertEquals("A1", corpId.text.toString())
        // The ID can only be changed after the edit menu item is chosen.
        assertTrue(!corpId.isEnabled)

        shadowOf(screen).clickMenuItem(R.id.actionEdit)
        corpId.setText("B2")
        // B2 already belongs to the other passenger's profile, so saving it is refused with a
        // toast and the screen stays open.
        shadowOf(screen).clickMenuItem(R.id.actionSave)
        waitUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.error_corporate_confict) }
        assertTrue(!screen.isFinishing)

        // An unused ID succeeds: the screen closes with a success toast and the server holds the
        // new corpId.
        corpId.setText("A9")
        shadowOf(screen).clickMenuItem(R.id.actionSave)
        waitUntil { screen.isFinishing }
        assertEquals(screen.getString(R.string.corporate_save_success), ShadowToast.getTextOfLatestToast())
        assertEquals("A9", backend.travellerOf("coastcab", phone)!!.getAsJsonObject("corporateInfo").get("corpId").asString)
    }

    @Test
    fun aCorporateProfileIsAddedFromTheProfile() {
        backend.addCompany("corp-1", "Acme")
        val profile = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        val corporate = profile.findViewById<TextView>(R.id.tvCorporate)
        // With no traveller record the field offers to add a corporate profile instead of showing
        // a company name.
        waitUntil { corporate.text.toString() == profile.getString(R.string.corporate_add) }
        corporate.performClick()
        var next: Intent? = null
        // Polled, because the screen may start only after an answer comes back; the lambda stores
        // each poll's result in next.
        waitUntil { next = shadowOf(profile).nextStartedActivity; next != null }
        val screen = Robolectric.buildActivity(CorporateActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        screen.findViewById<EditText>(R.id.edtCorpId).setText("A1")
        shadowOf(screen).clickMenuItem(R.id.actionSave)
        waitUntil { screen.isFinishing }
        assertEquals("A1", backend.travellerOf("coastcab", phone)!!.getAsJsonObject("corporateInfo").get("corpId").asString)
    }

    @Test
    fun removingTheCorporateProfileAsksFirst() {
        backend.addCompany("corp-1", "Acme")
        backend.setTraveller("coastcab", phone, "corp-1", "A1", 1)
        // Builds the profile straight from the server's traveller JSON, so the corporate screen
        // opens without going through ProfileActivity.
        val profile = Gson().fromJson(backend.travellerOf("coastcab", phone), UserProfile::class.java)
        val screen = Robolectric.buildActivity(CorporateActivity::class.java, CorporateActivity.newIntent(context, profile)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(screen.getString(R.string.inreview), screen.findViewById<TextView>(R.id.tvStatus).text.toString())
        click(screen, R.id.tvRemove)
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { screen.isFinishing }
        // Removal deletes the traveller record on the server, not just its status.
        assertNull(backend.travellerOf("coastcab", phone))
    }

    @Test
    fun theProfileSavesTheTipShowsItWhenOpenedAgainAndLogsOut() {
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // One row per fleet of the app, and only coastcab exists here.
        waitUntil { rows(screen, R.id.groupList) == 1 }
        screen.findViewById<EditText>(R.id.edtTip).setText("15")
        click(screen, R.id.btnSaveTip)
        // Waits for both the server and the local repository to hold 15 before reopening the
        // profile.
        waitUntil { backend.tipOf("coastcab", phone) == 15 && repo.getTip() == 15 }
        // A new ProfileActivity reads the tip back, so it comes from storage rather than the first
        // screen's field.
        assertEquals("15", Robolectric.buildActivity(ProfileActivity::class.java).setup().get().findViewById<EditText>(R.id.edtTip).text.toString())
        click(screen, R.id.btnLogout)
        waitUntil { screen.isFinishing }
        assertEquals(SignInActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        // The next start shows the sign-in screen.
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java).setup().get()
        // After logout the launcher routes to sign-in, so the session was cleared and not only the
        // screen closed.
        waitUntil { shadowOf(launcher).nextStartedActivity?.component?.className == SignInActivity::class.java.name }
    }

    @Test
    fun theProfileEndsItsSpinnerAfterEachAnswer() {
        // No corporate profile, a second fleet of the app, and a Facebook account another passenger linked.
        backend.addFleet("harbourcab", "US", "Harbourcab", setOf("coastcab_p"), 2, null)
        // Links fb-1 to a different passenger, so linking it below must fail.
        backend.linkSocial("coastcab", "6502539999", "facebook", "fb-1")
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        // Waits for both fleets to be listed and for the corporate lookup to end in either a toast
        // or stored corporateInfo; the next line then requires that no toast came.
        waitUntil { rows(screen, R.id.groupList) == 2 && (ShadowToast.getLatestToast() != null || repo.localDataSource.corporateInfo != null) }
        assertNull(ShadowToast.getTextOfLatestToast())

        // FacebookSignIn then answers with this account, so the link button sends fb-1.
        FacebookSignIn.signedIn = "fb-1" to "f1"
        click(screen, R.id.btnLinkFacebook)
        toastWithoutSpinner(screen.getString(R.string.error_account_existed))
        // fb-2 is unused, so this link succeeds and the unlink button appears.
        FacebookSignIn.signedIn = "fb-2" to "f2"
        click(screen, R.id.btnLinkFacebook)
        waitUntil { screen.findViewById<View>(R.id.btnUnlinkFacebook).visibility == View.VISIBLE }
        // The server has since given that account to the other passenger: unlinking it here is refused.
        backend.linkSocial("coastcab", "6502539999", "facebook", "fb-2")
        // Refused because the server now ties fb-2 to the other passenger.
        click(screen, R.id.btnUnlinkFacebook)
        toastWithoutSpinner(screen.getString(R.string.error_invalid_account))

        // Row 1 is the second fleet; choosing it switches the repository to harbourcab, and the
        // spinner must be dismissed afterwards too.
        screen.findViewById<LinearLayout>(R.id.groupList).getChildAt(1).performClick()
        waitUntil { repo.fleetId == "harbourcab" }
        assertFalse("the loading spinner is gone", ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun aPassengerTheServerNoLongerKnowsIsSignedOut() {
        // The account is gone before the profile loads, so the load fails for an unknown
        // passenger.
        backend.removeAccount("coastcab", phone)
        val screen = Robolectric.buildActivity(ProfileActivity::class.java).setup().get()
        waitUntil { screen.isFinishing }
        // Being signed out clears the stored user as well as closing the screen.
        assertNull(repo.getUserInfo())
    }

    @Test
    fun referShowsTheActivePageToAReferredPassengerAndCountsTheCampaign() {
        // The set-up passenger has no referral, so the inactive page is shown.
        assertTrue(shown(Robolectric.buildActivity(ReferActivity::class.java).setup().get()) is ReferInactiveFragment)
        backend.addReferral("ref-1", "coastcab", "6502530001", "US", "Ann")
        // Signs in again as the referred number, replacing the stored user for the rest of the
        // test.
        signInOnScreen(backend, "6502530001")
        // The extras mark the screen as opened from a notification for campaign cmp-7.
        val intent = Intent(context, ReferActivity::class.java).putExtra("is_from_notification", true).putExtra("campaignId", "cmp-7")
        val active = Robolectric.buildActivity(ReferActivity::class.java, intent).setup().get()
        assertTrue(shown(active) is ReferActiveFragment)
        // Opening from the notification records exactly one campaign open on the server.
        waitUntil { backend.promoWallet.campaignOpens("cmp-7") == 1 }
    }

    @Test
    fun aboutShowsTheFleetAndQuestsCloseWithoutAQuestPage() {
        val about = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        // The about screen shows the fleet id itself, not the fleet's display name.
        assertEquals("coastcab", about.findViewById<TextView>(R.id.tvAboutFleet).text.toString())
        // EventsActivity finishes as soon as it starts, since this fleet has no quest page.
        assertTrue(Robolectric.buildActivity(EventsActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun theAccountTabShowsTheSignedInUserAndOpensItsScreens() {
        val home = accountTab()
        // A new account has no names yet, and no VIP rank.
        assertEquals(" ", home.findViewById<TextView>(R.id.tvTextPersonal).text.toString())
        assertEquals(View.GONE, home.findViewById<View>(R.id.imvVIP).visibility)
        val supportId = home.findViewById<TextView>(R.id.tvSupportId).text.toString()
        assertTrue(supportId, supportId.startsWith("Support ID:S-"))
        click(home, R.id.imvCopy)
        // The clipboard gets only the ID, without the Support ID: label.
        assertEquals(supportId.removePrefix("Support ID:"), (context.getSystemService(Context.CLIPBOARD_SERVICE) as android.content.ClipboardManager).primaryClip!!.getItemAt(0).text)
        assertEquals(home.getString(R.string.copied), ShadowToast.getTextOfLatestToast())
        // My Activity is hidden on this tab.
        assertEquals(View.GONE, home.findViewById<View>(R.id.tvMyActivity).visibility)
        // Each pair is a row and the screen it must open; nextStartedActivity removes each started
        // Intent as it is read, so every check sees only that row's screen.
        for ((id, screen) in listOf(R.id.tvMemberShip to PointActivity::class.java, R.id.tvEmergency to EmergencyActivity::class.java,
                R.id.tvRefer to ReferActivity::class.java, R.id.tvAbout to AboutActivity::class.java, R.id.tvTextViewProfile to ProfileActivity::class.java)) {
            click(home, id)
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component?.className)
        }
        // Another sign-in changes the stored user: the open tab shows it.
        runBlocking { signInByPhone(repo, backend, "6502530002") }
        // Waits for the open tab to pick up the new user's support ID without being rebuilt.
        waitUntil { home.findViewById<TextView>(R.id.tvSupportId).text.toString() != supportId }
    }

    @Test
    fun theLanguageChosenOnTheAccountTabStaysTicked() {
        click(accountTab(), R.id.tv_language)
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 2, 0)
        // Opens a fresh HomeActivity, so the tick must come from the stored choice rather than the
        // first dialog.
        click(accountTab(), R.id.tv_language)
        assertEquals(2, (ShadowDialog.getLatestDialog() as AlertDialog).listView.checkedItemPosition)
    }

    private fun accountTab(): HomeActivity {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // Tab 1 is the account tab.
        home.findViewById<com.google.android.material.tabs.TabLayout>(R.id.homeTabs).getTabAt(1)!!.select()
        // Lets the tab's content attach before callers look up its views.
        shadowOf(Looper.getMainLooper()).idle()
        return home
    }

    /**
     * Returns whichever fragment is showing in contentFrame, for checking which refer page was
     * chosen.
     */
    private fun shown(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentById(R.id.contentFrame)

    /**
     * Fills the form and taps save without waiting; callers poll for the outcome.
     */
    private fun saveContact(screen: Activity, name: String, number: String) {
        screen.findViewById<EditText>(R.id.edtContactName).setText(name)
        screen.findViewById<EditText>(R.id.edtContactPhone).setText(number)
        click(screen, R.id.btnSaveContact)
    }

    /**
     * type is the id of the radio button that picks the place's kind, such as home or other.
     */
    private fun savePlace(screen: Activity, name: String, address: String, type: Int) {
        screen.findViewById<EditText>(R.id.edtPlaceName).setText(name)
        screen.findViewById<EditText>(R.id.edtPlaceAddress).setText(address)
        screen.findViewById<View>(type).performClick()
        click(screen, R.id.btnSavePlace)
    }

    /**
     * Lists here are plain LinearLayouts, so the number of child views is the number of rows
     * shown.
     */
    private fun rows(activity: Activity, id: Int) = activity.findViewById<LinearLayout>(id).childCount

    /**
     * Assumes the latest dialog is the loading spinner, and checks it is dismissed once the toast
     * appears.
     */
    private fun toastWithoutSpinner(text: String) {
        waitUntil { ShadowToast.getTextOfLatestToast() == text }
        assertFalse("the loading spinner is gone", ShadowDialog.getLatestDialog().isShowing)
    }

    private fun click(activity: Activity, id: Int) {
        // performClick returns true only when a click listener ran, so a view with no handler
        // fails the test here.
        assertTrue(activity.findViewById<View>(id).performClick())
    }
}
