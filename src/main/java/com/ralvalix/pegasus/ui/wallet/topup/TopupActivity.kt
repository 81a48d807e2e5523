/*
 * Validates the typed amount and passes it, with the currency from the intent or from
 * TopupViewModel.currency, to TopupViewModel.topup. That call emits one result, which drives the
 * screen: a toast on failure or refusal, otherwise the new balance in tvBalance and, for callers
 * from a booking, a close with RESULT_OK. The same currency labels the input field.
 */
package com.ralvalix.pegasus.ui.wallet.topup

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import com.ralvalix.pegasus.ui.wallet.TransactionHistoryActivity
import java.util.Locale
import unnamed.ViewUtils
import unnamed.setOnSingleClickListener

/**
 * The wallet top-up: an amount charged to the card on file and added to the wallet. Started from
 * a booking (from = 1) it goes back there once the wallet is topped up; otherwise it stays and
 * shows the new balance. It also leads to the wallet's transaction history.
 */
class TopupActivity : AppActivity<TopupViewModel>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initToolbar()
        setTitle(R.string.top_up)
        val currency = viewModel.currency(intent.getStringExtra(EXTRA_CURRENCY))
        val edtAmount = findViewById<EditText>(R.id.edtAmount)
        findViewById<TextView>(R.id.tvCurrency).text = currency
        findViewById<TextView>(R.id.btnTopup).setOnSingleClickListener {
            val amount = edtAmount.text.toString().toDoubleOrNull()
            if (amount == null || amount <= 0) {
                ViewUtils.showToast(this, getString(R.string.topup_invalid_amount))
            } else {
                topup(amount, currency)
            }
        }
        findViewById<TextView>(R.id.tvTransactionHistory).setOnSingleClickListener {
            startActivity(Intent(this, TransactionHistoryActivity::class.java))
        }
    }

    private fun topup(amount: Double, currency: String) {
        // Each call observes a new LiveData from the view model, with the observer tied to this
        // activity's lifecycle.
        viewModel.topup(amount, currency).observe(this) { response ->
            when {
                // null is how the view model reports a failed request. Any reply whose return code
                // is not 200 counts as declined.
                response == null -> ViewUtils.showToast(this, getString(R.string.error_request))
                response.getReturnCode() != 200 -> ViewUtils.showToast(this, getString(R.string.topup_declined))
                else -> {
                    val wallet = response.response
                    // Locale.US keeps a dot as the decimal mark whatever the device locale, so a
                    // balance of 25.5 in USD gives "25.50 USD". A reply without a wallet shows
                    // 0.00 with the screen's currency.
                    val balance = String.format(Locale.US, "%.2f %s", wallet?.balance ?: 0.0, wallet?.currencyISO ?: currency)
                    findViewById<TextView>(R.id.tvBalance).text = getString(R.string.wallet_balance, balance)
                    ViewUtils.showToast(this, getString(R.string.topup_done, balance))
                    // A missing extra reads as 0, so only callers passing from = 1 get RESULT_OK
                    // and a closed screen. Everyone else stays on the refreshed balance.
                    if (intent.getIntExtra(EXTRA_FROM, 0) == 1) {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.topup_act

    override fun getViewModelClass(): Class<TopupViewModel> = TopupViewModel::class.java

    companion object {
        private const val EXTRA_CURRENCY = "currencyISO"
        private const val EXTRA_FROM = "from"

        /** currencyISO null: the wallet's currency the app keeps; from 1: started from a booking. */
        @JvmStatic
        fun createIntent(context: Context, currencyISO: String?, from: Int): Intent =
            Intent(context, TopupActivity::class.java).putExtra(EXTRA_CURRENCY, currencyISO).putExtra(EXTRA_FROM, from)

        /**
         * Opens the screen outside a booking (from 0), so a successful top-up leaves it open.
         */
        @JvmStatic
        fun newIntent(context: Context, currencyISO: String?): Intent = createIntent(context, currencyISO, 0)
    }
}
