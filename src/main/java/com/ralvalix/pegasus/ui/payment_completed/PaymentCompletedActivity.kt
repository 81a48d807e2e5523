/*
 * Loads a finished booking's ticket and the passenger's emergency contacts through
 * PaymentCompletedViewModel, filling the screen as their LiveData answer. The call and SMS buttons
 * are shown or hidden by what the view model says the fleet allows. The book id read once in
 * onCreate is reused for every later ticket load, the SMS, the SOS message and the payment sheet.
 */
package com.ralvalix.pegasus.ui.payment_completed

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.google.android.gms.maps.model.LatLng
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import unnamed.PaymentBottomSheet
import unnamed.PaymentCompletedViewModel
import unnamed.gone
import unnamed.visible

/**
 * A finished trip: the ticket from the server, the payment sheet, SOS and SMS to the emergency
 * contacts, and the call-centre options the fleet allows. Started again (singleTop) when the
 * passenger comes back from a top-up, it loads the ticket anew.
 */
class PaymentCompletedActivity : AppActivity<PaymentCompletedViewModel>() {
    /**
     * Set from the launch intent in onCreate before anything else reads it. A missing extra
     * becomes an empty string.
     */
    private lateinit var bookId: String

    override fun getLayoutId() = R.layout.payment_completed_act

    override fun getViewModelClass() = PaymentCompletedViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bookId = intent.getStringExtra(EXTRA_BOOK_ID).orEmpty()
        val vm = viewModel
        // A null ticket, or one without a response, is ignored and the previous values stay on
        // screen.
        vm.ticketDetailLiveData.observe(this) { ticket ->
            val receipt = ticket?.response ?: return@observe
            findViewById<TextView>(R.id.tvBookId).text = getString(R.string.booking_number, receipt.bookId)
            findViewById<TextView>(R.id.tvPickup).text = receipt.pickup
            findViewById<TextView>(R.id.tvDestination).text = receipt.destination
            findViewById<TextView>(R.id.tvDriver).text = receipt.driverName
        }
        // SMS is offered only when at least one contact exists and the view model allows SMS. A
        // null or empty list hides the button.
        vm.contactsLiveData.observe(this) { contacts ->
            findViewById<View>(R.id.btnSms).apply { if (!contacts.isNullOrEmpty() && vm.isSmsEnabled()) visible() else gone() }
        }
        findViewById<View>(R.id.btnCallVoip).apply {
            if (vm.canCallVoip()) visible() else gone()
            setOnClickListener { startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("sip:" + vm.getSipCallNumber()))) }
        }
        findViewById<View>(R.id.btnCallMobile).apply {
            if (vm.canCallMobile()) visible() else gone()
            setOnClickListener { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + vm.getSipCallNumber().orEmpty()))) }
        }
        findViewById<View>(R.id.btnSos).setOnClickListener { sos() }
        findViewById<View>(R.id.btnSms).setOnClickListener {
            vm.sendSms(bookId)
            Toast.makeText(this, R.string.sms_sent, Toast.LENGTH_SHORT).show()
        }
        // On recreation the fragment manager restores the sheet itself, so adding it only on first
        // creation keeps a single sheet. commitNow adds it synchronously.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.sheetContainer, PaymentBottomSheet.newInstance(bookId)).commitNow()
        }
        // Both loads run on every creation, including after a configuration change.
        vm.getTicketDetailFromServer(bookId)
        vm.getContacts()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Reloads with the book id stored in onCreate; the extras of the new intent are not read.
        viewModel.getTicketDetailFromServer(bookId)
    }

    /** Sends where the passenger is now to the fleet's SOS; without a known position nothing can be sent. */
    private fun sos() {
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        // Without fine-location permission the lookup is skipped entirely. Otherwise the GPS fix
        // is preferred, and the network fix is used only when GPS has none.
        val location = if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).firstNotNullOfOrNull { manager.getLastKnownLocation(it) }
        else null
        if (location == null) {
            Toast.makeText(this, R.string.sos_no_location, Toast.LENGTH_SHORT).show()
            return
        }
        viewModel.callAPISOS(LatLng(location.latitude, location.longitude), getString(R.string.sos_message, bookId))
        Toast.makeText(this, R.string.sos_sent, Toast.LENGTH_SHORT).show()
    }

    companion object {
        const val EXTRA_BOOK_ID = "bookId"

        @JvmStatic
        fun newIntent(context: android.content.Context, bookId: String): Intent =
            Intent(context, PaymentCompletedActivity::class.java).putExtra(EXTRA_BOOK_ID, bookId)
    }
}
