/*
 * Picks one address and returns both addresses. Editing a field sets the active side and starts a
 * search. search() cancels the previous job, so only the newest answer fills the list. matches
 * holds the places behind the adapter's address strings, at the same positions. choose() builds a
 * Place from the tapped match and finishes.
 */
package com.ralvalix.pegasus.ui.location

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.App
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import unnamed.Place
import unnamed.PlaceLocation
import unnamed.ViewUtils

/**
 * The place picker: the pickup and/or destination field (as asked), each prefilled with the
 * address it was given. Typing in a field searches the fleet's places (search3rdLocation); tapping
 * a match sets that field's address and returns RESULT_OK with both addresses as Place extras
 * "pickup" and "destination" (the untouched one as it was given).
 */
class LocationActivity : AppCompatActivity() {
    /** The side the picker opens on. */
    enum class Type { FROM, TO }

    /**
     * Starts as the given address. It is returned unchanged unless the chosen side replaces it.
     */
    private var pickup: Place? = null
    private var destination: Place? = null
    /**
     * Opens on pickup unless the side extra is TO. Typing in either field switches it to that
     * field.
     */
    private var editingPickup = true
    /**
     * The running search, which the next search cancels.
     */
    private var search: Job? = null
    private lateinit var adapter: ArrayAdapter<String>
    /**
     * Kept in the same order as the adapter's rows, so a tapped row's position indexes its place.
     */
    private val matches = ArrayList<PlaceLocation>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.location_act)
        pickup = intent.getSerializableExtra(EXTRA_PICKUP) as? Place
        destination = intent.getSerializableExtra(EXTRA_DESTINATION) as? Place
        // A missing side extra also means pickup.
        editingPickup = intent.getStringExtra(EXTRA_SIDE) != Type.TO.name

        val edtPickup = findViewById<EditText>(R.id.edtPickup)
        val edtDestination = findViewById<EditText>(R.id.edtDestination)
        edtPickup.visibility = if (intent.getBooleanExtra(EXTRA_SHOW_PICKUP, true)) View.VISIBLE else View.GONE
        edtDestination.visibility = if (intent.getBooleanExtra(EXTRA_SHOW_DESTINATION, true)) View.VISIBLE else View.GONE
        // The fields are filled before the text listeners below are attached.
        edtPickup.setText(pickup?.address)
        edtDestination.setText(destination?.address)
        (if (editingPickup) edtPickup else edtDestination).requestFocus()

        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, ArrayList())
        val list = findViewById<ListView>(R.id.lvPlaces)
        list.adapter = adapter
        list.setOnItemClickListener { _, _, position, _ -> choose(matches[position]) }

        // The field typed in last is the side a match sets.
        ViewUtils.onTextChanged(edtPickup) { editingPickup = true; search(it) }
        ViewUtils.onTextChanged(edtDestination) { editingPickup = false; search(it) }
    }

    /** The fleet's places matching text (two characters or more); the last search wins. */
    private fun search(text: String) {
        search?.cancel()
        // Below two characters, ignoring surrounding spaces, the list is emptied and nothing is
        // sent. The earlier search is already cancelled, so its answer cannot refill the list.
        if (text.trim().length < 2) {
            show(emptyList())
            return
        }
        val repository = App.get(this).component.repository()
        search = lifecycleScope.launch {
            val found = try {
                // The side is read when the search starts and is sent as "pickup" or
                // "destination".
                repository.remoteDataSource.searchPlaces(text.trim(), if (editingPickup) "pickup" else "destination")
            } catch (e: Exception) {
                // Cancellation is rethrown, so a cancelled search ends without writing its empty
                // list. Any other failure shows no matches.
                if (e is kotlinx.coroutines.CancellationException) throw e
                emptyList()
            }
            show(found)
        }
    }

    private fun show(found: List<PlaceLocation>) {
        matches.clear()
        matches.addAll(found)
        adapter.clear()
        adapter.addAll(found.map { it.address.orEmpty() })
        // The no-place text shows whenever the list is empty, including after input that is too
        // short.
        findViewById<View>(R.id.tvNoPlace).visibility = if (found.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun choose(place: PlaceLocation) {
        // The match's timezone is carried over onto the new Place.
        val address = Place(place.address, place.lat, place.lng).apply { timezone = place.timezone }
        if (editingPickup) pickup = address else destination = address
        // Both extras are always sent. The untouched side stays null if it was not given.
        setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_PICKUP, pickup).putExtra(EXTRA_DESTINATION, destination))
        finish()
    }

    companion object {
        const val EXTRA_PICKUP = "pickup"
        const val EXTRA_DESTINATION = "destination"
        private const val EXTRA_SIDE = "side"
        private const val EXTRA_SHOW_PICKUP = "showPickup"
        private const val EXTRA_SHOW_DESTINATION = "showDestination"
        private const val EXTRA_SENDER = "sender"

        /** The picker on one side, with the given addresses; sender: picked for a delivery's sender. */
        @JvmStatic
        fun createIntent(context: Context, type: Type, pickup: Place?, destination: Place?, showPickup: Boolean = true,
                         showDestination: Boolean = true, sender: Boolean = false): Intent =
            Intent(context, LocationActivity::class.java).putExtra(EXTRA_SIDE, type.name)
                .putExtra(EXTRA_PICKUP, pickup).putExtra(EXTRA_DESTINATION, destination)
                .putExtra(EXTRA_SHOW_PICKUP, showPickup).putExtra(EXTRA_SHOW_DESTINATION, showDestination)
                .putExtra(EXTRA_SENDER, sender)
    }
}
