/*
 * Keeps the saved-place list on screen by observing the app's trip state and redrawing rows on
 * every change. Form saves, removals and their errors go through PlaceDetailViewModel. The editing
 * field links list and form: tapping a row sets it, and the next save updates that Address instead
 * of creating a new one.
 */
package com.ralvalix.pegasus.ui.place

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import unnamed.Address
import unnamed.PlaceDetailViewModel
import unnamed.TripViewModel
import unnamed.onClick
import javax.inject.Inject

/**
 * Saved places: the list (tap a place to edit it, long-press to remove it) and the form that adds a
 * place or saves the one being edited.
 */
class PlaceDetailActivity : AppActivity<PlaceDetailViewModel>() {
    /**
     * Null means the next save creates a new place. It is set by edit and cleared whenever the
     * view model reports a location.
     */
    private var editing: Address? = null

    override fun getViewModelClass(): Class<PlaceDetailViewModel> = PlaceDetailViewModel::class.java

    override fun getLayoutId(): Int = R.layout.place_detail_act

    /** The trip state the view model refreshes (one for the app). */
    @Inject
    lateinit var trip: TripViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.saved_places)
        initToolbar()
        val error = findViewById<TextView>(R.id.tvPlaceError)
        trip.tripState().observe(this) { places -> showPlaces(places.orEmpty()) }
        // A non-null location resets the form to a new, empty place, so a later save cannot
        // overwrite the place edited before.
        viewModel.locationLiveData.observe(this) { if (it != null) edit(null) }
        viewModel.addPlaceError.observe(this) { if (it != null) error.setText(it) }
        viewModel.removePlaceError.observe(this) { if (it != null) error.setText(it) }
        // The error line is cleared before each save, so only the answer to this save is shown.
        findViewById<Button>(R.id.btnSavePlace).onClick {
            error.text = ""
            // An edited place is changed in place with its trimmed address; the trimmed name goes
            // to addPlace separately.
            val place = editing ?: Address()
            place.address = findViewById<EditText>(R.id.edtPlaceAddress).text.toString().trim()
            // With no radio button checked, the id matches neither branch and the place is saved
            // as OTHER.
            val type = when (findViewById<RadioGroup>(R.id.rgPlaceType).checkedRadioButtonId) {
                R.id.rbPlaceHome -> Address.AddressType.HOME
                R.id.rbPlaceWork -> Address.AddressType.WORK
                else -> Address.AddressType.OTHER
            }
            viewModel.addPlace(place, type, findViewById<EditText>(R.id.edtPlaceName).text.toString().trim())
        }
        // Refreshed after the observer is registered, so the first list reaches showPlaces.
        trip.tripState().refresh()
    }

    private fun showPlaces(places: List<Address>) {
        val list = findViewById<LinearLayout>(R.id.placeList)
        // Rows are rebuilt from scratch on every emission, so removed places disappear.
        list.removeAllViews()
        places.forEach { place ->
            list.addView(TextView(this).apply {
                text = "${place.name}: ${place.address.orEmpty()}"
                setPadding(24, 16, 24, 16)
                onClick { edit(place) }
                // Returning true consumes the long-press so it is not also handled as a click.
                setOnLongClickListener { viewModel.removePlace(place.id); true }
            })
        }
    }

    /** Fills the form with a place to edit, or empties it for a new one. */
    private fun edit(place: Address?) {
        editing = place
        findViewById<EditText>(R.id.edtPlaceName).setText(place?.name.orEmpty())
        findViewById<EditText>(R.id.edtPlaceAddress).setText(place?.address.orEmpty())
        findViewById<RadioGroup>(R.id.rgPlaceType).check(
            when (place?.type) {
                Address.AddressType.HOME.value -> R.id.rbPlaceHome
                Address.AddressType.WORK.value -> R.id.rbPlaceWork
                else -> R.id.rbPlaceOther
            }
        )
    }
}
