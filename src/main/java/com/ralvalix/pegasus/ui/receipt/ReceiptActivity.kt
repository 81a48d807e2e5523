/*
 * Shows a booking's receipt twice through show: first from the copy getBookingAddress returns,
 * then again whenever ticketDetailLiveData delivers the server's answer. The book id is kept so
 * that relaunching an existing instance reloads from the server.
 */
package com.ralvalix.pegasus.ui.receipt

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import com.ralvalix.pegasus.ui.rating.RatingActivity
import unnamed.BookingAddress
import unnamed.CurrencyFormatter
import unnamed.DateFormatter
import unnamed.PaymentCompletedViewModel
import unnamed.RatingModel
import unnamed.gone
import unnamed.visible

/**
 * The receipt of a finished booking (extra "bookId"): the one kept on the device at once, then the
 * server's. A booking not rated yet offers the rating screen.
 */
class ReceiptActivity : AppActivity<PaymentCompletedViewModel>() {
    private var bookId: String = ""

    override fun getLayoutId() = R.layout.receipt_act

    override fun getViewModelClass() = PaymentCompletedViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bookId = intent.getStringExtra(EXTRA_BOOK_ID).orEmpty()
        // Null means no local copy, and the screen stays empty until the server answers.
        viewModel.getBookingAddress(bookId)?.let { show(it) }
        viewModel.ticketDetailLiveData.observe(this) { ticket -> ticket?.response?.let { show(it) } }
        // An empty id never reaches the server, so only the local lookup runs.
        if (bookId.isNotEmpty()) viewModel.getTicketDetailFromServer(bookId)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Uses the id stored in onCreate; the new intent's extras are not read.
        if (bookId.isNotEmpty()) viewModel.getTicketDetailFromServer(bookId)
    }

    private fun show(receipt: BookingAddress) {
        // Without a currency ISO, both amounts are formatted as "USD".
        val currency = receipt.currencyISO ?: "USD"
        findViewById<TextView>(R.id.tvBookId).text = getString(R.string.booking_number, receipt.bookId)
        // No completed time leaves the time blank.
        findViewById<TextView>(R.id.tvTime).text = receipt.completedTime?.let { DateFormatter.format(it, receipt.timeZoneDestination, null) }
        findViewById<TextView>(R.id.tvPickup).text = receipt.pickup
        findViewById<TextView>(R.id.tvDestination).text = receipt.destination
        findViewById<TextView>(R.id.tvDriver).text = receipt.driverName
        findViewById<TextView>(R.id.tvTotal).text = CurrencyFormatter.format(currency, receipt.total)
        findViewById<TextView>(R.id.tvPaid).text = CurrencyFormatter.format(currency, receipt.paidAmount)
        // Any status other than "paid" or "partial", including null, shows as pending.
        findViewById<TextView>(R.id.tvStatus).setText(when (receipt.paymentStatus) {
            "paid" -> R.string.payment_paid
            "partial" -> R.string.partial_payment
            else -> R.string.pending_payment
        })
        findViewById<View>(R.id.btnRate).apply {
            // Only a booking whose rating is null shows the rate button.
            if (receipt.rating == null) visible() else gone()
            setOnClickListener {
                startActivity(Intent(this@ReceiptActivity, RatingActivity::class.java).putExtra("MODEL", RatingModel(receipt, 0f, -1.0, -1)))
            }
        }
    }

    companion object {
        const val EXTRA_BOOK_ID = "bookId"

        @JvmStatic
        fun newIntent(context: Context, bookId: String): Intent = Intent(context, ReceiptActivity::class.java).putExtra(EXTRA_BOOK_ID, bookId)
    }
}
