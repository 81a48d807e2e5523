/*
 * Checks the place picker against the backend's place search: setUp registers a fleet and two
 * searchable places, and tearDown ends the remote session before stopping the backend. The test
 * opens the picker for a destination only, types a query that matches nothing and then one that
 * matches a single place, taps the result, and checks that the returned intent carries the chosen
 * destination together with the pickup that was passed in.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.ui.location.LocationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.backend.BackendStandIn

/** The place picker against the backend stand-in's place search. */
@RunWith(RobolectricTestRunner::class)
class LocationPickerTest {
    private lateinit var backend: BackendStandIn
    private lateinit var repo: AppRepository
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() {
        backend = BackendStandIn.start(0)
        // A fleet that matches the app's own fleet id, so the repository set up by pointAppAt can
        // reach search for it.
        backend.addFleet("coastcab", "US", "Coastcab", setOf("coastcab_p"), 3, "s3cret")
        repo = pointAppAt(backend, context)
        // Two places are registered, so a query matching exactly one shows that the search
        // filters.
        backend.tripOptions.addPlace("9 Dune Ave, Marina", 36.68, -121.80, "America/Los_Angeles")
        backend.tripOptions.addPlace("1 Harbor Rd, Monterey", 36.60, -121.89, "America/Los_Angeles")
    }

    @After
    fun tearDown() {
        // The remote session is cleared while the backend is still running, before it stops.
        repo.clearRemoteSession()
        backend.stop()
    }

    @Test
    fun aDestinationIsSearchedAndReturnedWithThePickupAsGiven() {
        val pickup = Place("1 Harbor Rd, Monterey", 36.60, -121.89)
        // With showPickup false the pickup field is hidden, yet the pickup given here must still
        // come back in the result.
        val intent = LocationActivity.createIntent(context, LocationActivity.Type.TO, pickup, null, showPickup = false, showDestination = true)
        val screen = Robolectric.buildActivity(LocationActivity::class.java, intent).setup().get()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.edtPickup).visibility)
        val list = screen.findViewById<ListView>(R.id.lvPlaces)

        screen.findViewById<EditText>(R.id.edtDestination).setText("zzz")
        // A query that matches nothing must show the no-place view instead of an empty list.
        waitFor("no match") { screen.findViewById<View>(R.id.tvNoPlace).visibility == View.VISIBLE }
        // A lowercase query is expected to match the capitalised address.
        screen.findViewById<EditText>(R.id.edtDestination).setText("dune")
        waitFor("the match") { list.adapter.count == 1 }
        // Taps row 0, the single match, which should end the picker with RESULT_OK.
        list.performItemClick(null, 0, 0)

        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result: Intent = shadowOf(screen).resultIntent
        val destination = result.getSerializableExtra("destination") as Place
        assertEquals("9 Dune Ave, Marina", destination.address)
        assertEquals(36.68, destination.lat, 1e-9)
        // The pickup is returned unchanged as it was given.
        assertEquals("1 Harbor Rd, Monterey", (result.getSerializableExtra("pickup") as Place).address)
    }
}
