/*
 * Fills a list of unpaid bookings, either from PaymentPendingModels passed in the intent or from a
 * PaymentPresenter load. It then reacts to the presenter's callbacks for paid, failed and URL
 * outcomes. Every successful payment triggers a fresh load, so the list is rebuilt from the latest
 * answer.
 */
package com.ralvalix.pegasus.ui.payment_pending

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import unnamed.BookingAddress
import unnamed.PaymentCompletedViewModel
import unnamed.PaymentPendingAdapter
import unnamed.PaymentPendingModels
import unnamed.PaymentPresenter
import unnamed.createUrlIntent

/**
 * The passenger's unpaid bookings with amount, time and status; a row's pay now pays it (or opens
 * the payment page the backend names) and the list loads again.
 */
class PaymentPendingActivity : AppActivity<PaymentCompletedViewModel>(), PaymentPresenter.View {
    private lateinit var presenter: PaymentPresenter

    override fun getLayoutId() = R.layout.payment_pending_act

    override fun getViewModelClass() = PaymentCompletedViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = PaymentPresenter(viewModel, null, this)
        // Models passed in the intent skip the first load.
        val models = intent.getSerializableExtra(EXTRA_MODELS) as PaymentPendingModels?
        if (models != null) onOutstanding(models) else presenter.loadOutstanding()
    }

    override fun onOutstanding(models: PaymentPendingModels) {
        val unpaid = models.response?.listBooking.orEmpty()
        // Currency falls back in order. For example, with no response currency and bookings whose
        // currencyISO are null then "EUR", the result is "EUR"; with nothing at all it is "USD".
        val currency = models.response?.mCurrency ?: unpaid.firstNotNullOfOrNull { it.currencyISO } ?: "USD"
        val adapter = PaymentPendingAdapter(this, presenter, currency)
        adapter.addAll(unpaid)
        // Chosen after the rows are added, so the text reflects whether anything is actually
        // listed.
        findViewById<TextView>(R.id.tvEmpty).setText(if (adapter.isEmpty) R.string.payment_nothing_pending else R.string.payment_pay_now_hint)
        findViewById<ListView>(R.id.lvPending).apply {
            this.adapter = adapter
            // A row without a bookId does nothing when tapped.
            setOnItemClickListener { _, _, position, _ -> adapter.getItem(position)?.bookId?.let { presenter.payOutstanding(it) } }
        }
    }

    override fun onPaid(receipt: BookingAddress?) {
        Toast.makeText(this, R.string.payment_paid, Toast.LENGTH_SHORT).show()
        presenter.loadOutstanding()
    }

    override fun onPaymentFailed(returnCode: Int) {
        // Only code 519 selects the wallet-short message; every other code gets the generic
        // failure text.
        Toast.makeText(this, if (returnCode == 519) R.string.payment_wallet_short else R.string.payment_failed, Toast.LENGTH_SHORT).show()
    }

    override fun onUrl(url: String) = startActivity(createUrlIntent(url, this))

    companion object {
        const val EXTRA_MODELS = "models"

        @JvmStatic
        fun newInstance(activity: Activity, response: PaymentPendingModels): Intent =
            Intent(activity, PaymentPendingActivity::class.java).putExtra(EXTRA_MODELS, response)
    }
}
