/*
 * Lets the user fill in the name, phone, details and address for one stop held in a ChangeLocation
 * draft, then hands the draft to the view model. The host must call setDraft before the view is
 * created, because onViewCreated binds the draft at once and opens the location picker when it has
 * no location. Picked addresses and contacts come back through onActivityResult under request
 * codes 1236 and 1112, and both paths refresh the address text and the save button. The map is set
 * up after the device location is requested, and once it is ready autoCentre turns on so later
 * address changes redraw the marker.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.provider.ContactsContract
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import com.google.android.gms.maps.model.LatLng
import com.ralvalix.pegasus.ui.location.LocationActivity
import com.qupworld.coastcab.R
import com.qupworld.lib.ui.EditText
import com.qupworld.mapprovider.map.QUpMap
import unnamed.Place.AddressType
import unnamed.DeliveryViewModel.ChangeLocation
import javax.inject.Inject

class AboutSenderRecipientFragment @Inject constructor() : BaseMvpFragment<DeliveryViewModel>() {

    /**
     * Set from outside through setDraft and changed in place when an address is picked or the form
     * is saved.
     */
    private var draft: ChangeLocation? = null
    /**
     * Stays false until the map reports ready, so displayAddress skips drawing before the map
     * exists.
     */
    private var autoCentre: Boolean = false

    override fun getLayoutId() = R.layout.about_sender_recipient_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a null draft nothing is bound, and the save handler below returns early.
        bindView(draft)
        loadCurrentLocation()

        requireView().findViewById<View>(R.id.imv_contract).setOnClick { checkPermission() }
        requireView().findViewById<View>(R.id.tvAddressName).setOnClick { openLocationPicker() }
        requireView().findViewById<View>(R.id.tvAddress).setOnClick { openLocationPicker() }
        requireView().findViewById<View>(R.id.viewInfoMain).setOnClick {}
        requireView().findViewById<View>(R.id.btn_save).setOnClick {
            val d = draft ?: return@setOnClick
            // Typed values reach the location only here, on save; editing the fields alone leaves
            // the draft unchanged.
            d.location?.let {
                it.customerName = requireView().findViewById<EditText>(R.id.edt_name).text.toString()
                it.customerPhone = requireView().findViewById<EditText>(R.id.edt_phone).text.toString()
                it.locationDetails = requireView().findViewById<AppCompatEditText>(R.id.edt_location_detail).text.toString()
            }
            // The second argument comes from the button label: 2 when it reads the next label,
            // otherwise 0. bindView sets that label from the draft.
            viewModel!!.checkServiceType(
                d,
                if (requireView().findViewById<Button>(R.id.btn_save).text == getString(R.string.next))
                    2 else 0
            )
        }
        // Runs after binding so the first enabled state reflects the prefilled name and phone.
        updateSaveButton()

        requireView().findViewById<EditText>(R.id.edt_name).apply {
            // typeLocation 0 and 1 get their own name hints; any other value, including a null
            // draft, gets the recipient hint.
            hint = when {
                draft?.typeLocation == 0 -> getString(R.string.sender_name_required)
                draft?.typeLocation == 1 -> getString(R.string.merchant_name_optional)
                else -> getString(R.string.recipient_name_required)
            }
        }
        requireView().findViewById<EditText>(R.id.edt_phone).apply {
            hint = when {
                // Only typeLocation 1 marks the phone optional, matching updateSaveButton, which
                // skips the name and phone check for that type.
                draft?.typeLocation == 1 -> getString(R.string.phone_optional)
                else -> getString(R.string.phone_required)
            }
        }
        requireView().findViewById<EditText>(R.id.edt_name).setOnTextChanged { updateSaveButton() }
        requireView().findViewById<EditText>(R.id.edt_phone).setOnTextChanged { updateSaveButton() }
    }

    private fun bindView(changeLocation: ChangeLocation?) {
        changeLocation?.let {
            // A draft with packageInfo, or with typeLocation 0, shows save; typeLocation 2 shows
            // save only when isShopForYou is true; everything else shows next. For example,
            // typeLocation 1 without packageInfo gets next.
            requireView().findViewById<Button>(R.id.btn_save).text = when {
                it.packageInfo != null -> getString(R.string.save)
                it.typeLocation == 0 -> getString(R.string.save)
                it.typeLocation == 2 -> {
                    if (viewModel!!.isShopForYou)
                        getString(R.string.save)
                    else getString(R.string.next)
                }
                else -> getString(R.string.next)
            }
            val location = it.location
            requireView().findViewById<AppCompatImageView>(R.id.imvAddress)
                .setImageResource(
                    if (it.typeLocation == 0 || it.typeLocation == 1) {
                        R.drawable.ic_pick
                    } else R.drawable.ic_des
                )
            requireView().findViewById<AppCompatEditText>(R.id.edt_location_detail)
                .setText(location?.locationDetails)
            requireView().findViewById<EditText>(R.id.edt_phone).setText(location?.customerPhone)
            requireView().findViewById<EditText>(R.id.edt_name).setText(location?.customerName)

            // A draft with no address goes straight to the picker, and displayAddress then returns
            // early for the null location.
            if (location == null) {
                openLocationPicker()
            }
            displayAddress(location)
        }
    }

    private fun openLocationPicker() {
        // typeLocation 2 or above opens the picker in destination mode, and lower or missing types
        // in pickup mode. The current location is passed only in the slot that is shown.
        val isTo =
            ((draft?.typeLocation ?: 0) >= 2)
        val startingMode =
            if (isTo) LocationActivity.Type.TO else LocationActivity.Type.FROM
        val pickup = if (!isTo) draft?.location else null
        val destination = if (isTo) draft?.location else null
        startActivityForResult(
            LocationActivity.createIntent(
                requireActivity(),
                startingMode,
                pickup,
                destination,
                showPickup = !isTo,
                showDestination = isTo,
                sender = true
            ),
            1236
        )
    }

    private fun displayAddress(address: Place?) {
        address ?: return
        // The view model's completed bookings are passed in to build the short text.
        val shortAddress = address.shortAddressParts(viewModel!!.getCompletedBookings())
        // HOME and WORK show a fixed label as the title and hide the second line, though its text
        // is still set.
        when (Place.AddressType.fromValue(address.type)) {
            AddressType.HOME -> {
                requireView().findViewById<TextView>(R.id.tvAddressName)
                    .text = getString(R.string.home_address)
                requireView().findViewById<View>(R.id.tvAddress).hide()
                requireView().findViewById<TextView>(R.id.tvAddress)
                    .text = shortAddress
            }
            AddressType.WORK -> {
                requireView().findViewById<View>(R.id.tvAddress).hide()
                requireView().findViewById<TextView>(R.id.tvAddressName)
                    .text = getString(R.string.work)
                requireView().findViewById<TextView>(R.id.tvAddress)
                    .text = shortAddress
            }
            else -> {
                // Without a name the short address becomes the title and the second line is hidden.
                // Otherwise the name is the title and the short address shows on the second line.
                if (address.name.isNullOrEmpty()) {
                    requireView().findViewById<TextView>(R.id.tvAddressName)
                        .text = shortAddress
                    requireView().findViewById<View>(R.id.tvAddress).hide()
                } else {
                    requireView().findViewById<View>(R.id.tvAddress).show()
                    requireView().findViewById<TextView>(R.id.tvAddressName).text = address.name
                    requireView().findViewById<TextView>(R.id.tvAddress).text = shortAddress
                }
            }
        }
        // Before the map is ready, this call only updates the text.
        if (autoCentre) {
            drawLocationOnMap(address)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the contact picker
        if (requestCode == 1112 && resultCode == Activity.RESULT_OK) {
            // A result without a URI is ignored.
            val contactData = data?.data ?: return
            val c: Cursor? = requireContext().contentResolver.query(contactData, null, null, null, null)
            c?.apply {
                if (moveToFirst()) {
                    val name = this.getString(this.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))

                    requireView().findViewById<EditText>(R.id.edt_name)
                        .setText(name)

                    // HAS_PHONE_NUMBER is read as text and parsed, and the number is copied only
                    // when that value is above zero.
                    val hasNumber = this.getString(this.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER)).toInt()
                    if (hasNumber > 0) {
                        requireView().findViewById<EditText>(R.id.edt_phone)
                            .setText(this.getString(this.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)))
                    }
                    updateSaveButton()
                }
                // Closed whether or not a row was found.
                close()
            }
        }
        // Result of the location picker
        if (requestCode == 1236) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker may return the address under either extra. Pickup is used first and
                // destination is the fallback, so a destination pick still lands in the draft.
                var address = data?.getSerializableExtra("pickup") as? Place
                val destination = data?.getSerializableExtra("destination") as? Place
                if (address == null) {
                    address = destination
                }
                // The draft's own location is replaced, not a copy of it.
                draft?.location = address
                displayAddress(draft?.location)
                updateSaveButton()
            } else {
                // On cancel, hideLocationPicker is called only when the draft still has no
                // address; an existing address is kept.
                if (draft?.location == null) {
                    viewModel!!.hideLocationPicker()
                }
            }
        }
    }

    private fun updateSaveButton() {
        val name = requireView().findViewById<EditText>(R.id.edt_name).text.toString().trim()
        val hasName = name.isNotEmpty()

        val phone = requireView().findViewById<EditText>(R.id.edt_phone).text.toString().trim()
        val hasPhone = phone.isNotEmpty()

        // A location is required. With one present, typeLocation 1 enables the button whatever the
        // fields hold, while other types need a name and a phone that are not blank. For example,
        // name "A" with phone "  " stays disabled because trimming leaves the phone empty.
        requireView().findViewById<Button>(R.id.btn_save).isEnabled = draft?.location != null && (draft?.typeLocation == 1 || (hasPhone && hasName))
    }

    private fun checkPermission() {
        when {
            // Without READ_CONTACTS, the picker waits for onRequestPermissionsResult with code
            // 1111.
            PermissionUtils.needsPermission(requireContext(), Manifest.permission.READ_CONTACTS) -> {
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 1111)
            }
            else -> launchContactPicker()
        }
    }

    private fun launchContactPicker() {
        Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI).apply {
            // This type limits the picker to phone-number rows, so the returned row carries the
            // NUMBER column read in onActivityResult.
            type = "vnd.android.cursor.dir/phone_v2"
            startActivityForResult(this, 1112)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A denied request, or one that returns an empty array, does nothing.
        if (requestCode == 1111 && grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            launchContactPicker()
        }
    }

    private fun loadCurrentLocation() {
        requestLocation {
            // The location may be null, and setup then gets a null centre.
            val current = it?.let { l -> LatLng(l.latitude, l.longitude) }
            // The callback can arrive after the fragment is detached, when requireView would
            // throw.
            if (!isAdded) return@requestLocation
            requireView().findViewById<QUpMap>(R.id.map).setup(
                childFragmentManager, viewModel!!.isPaymentEnabled(), current,
                object : QUpMap.MapCallback() {
                    override fun onMapReady() {
                        if (!isAdded) return
                        // Lock the map and show the draft's location once the map is ready
                        try {
                            // From here on, displayAddress also redraws the marker.
                            setAutoCentre(true)
                            requireView().findViewById<QUpMap>(R.id.map).setRotateGesturesEnabled(false)
                            requireView().findViewById<QUpMap>(R.id.map).setGestureEnable(false)
                            getDraft()?.location?.let { address ->
                                drawLocationOnMap(address)
                            }
                        } catch (ex: Throwable) {
                        }
                    }
                }
            )
        }
    }

    /**
     * Only the view created after this call shows the draft; a later call leaves the fields as
     * they are.
     */
    fun setDraft(changeLocation: ChangeLocation?) {
        this.draft = changeLocation
    }

    fun getDraft() = draft

    fun setAutoCentre(value: Boolean) {
        this.autoCentre = value
    }

    private fun drawLocationOnMap(address: Place) {
        // geo is stored as [longitude, latitude]
        val geo = address.geo!!
        // For example, geo [106.7, 10.8] gives lat 10.8 and lng 106.7.
        val lat = geo[1]
        val lng = geo[0]
        // Clearing first leaves a single marker on the map.
        requireView().findViewById<QUpMap>(R.id.map).clear()
        requireView().findViewById<QUpMap>(R.id.map).moveCamera(
            LatLng(lat, lng), false
        )
        // The marker matches the address icon: types 0 and 1 get the pickup marker, and the others
        // the red one.
        val bitmap = when {
            draft?.typeLocation == 0 || draft?.typeLocation == 1 -> {
                requireContext().bitmapFromDrawable(R.drawable.ic_pick_up)!!
            }
            else -> requireContext().bitmapFromDrawable(R.drawable.ic_marker_red)!!
        }
        requireView().findViewById<QUpMap>(R.id.map).addMarker(
            MapMarker.Builder()
                .icon(bitmap)
                .latitude(lat)
                .longitude(lng)
                .build()
        )
    }
}
