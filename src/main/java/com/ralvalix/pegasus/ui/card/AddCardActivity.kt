/*
 * Collects a card in a form, checks it on the device, and sends it to the server through the view
 * model, whose answers come back on the LiveData observed in onCreate. save() validates the form
 * and may wait for the union check. proceed() then chooses between the provider step and a direct
 * submit(). On the provider path the client secret arrives on clientSecretLiveData, Stripe
 * confirms it, and onActivityResult continues to submit(). The token answer stores the card
 * locally and closes the screen.
 */
package com.ralvalix.pegasus.ui.card

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import java.util.Calendar
import org.json.JSONObject
import unnamed.AddCardRequest
import unnamed.AddCardViewModel
import unnamed.PaymentCard
import unnamed.PaymentPresenter
import unnamed.StripeHelper
import unnamed.gone
import unnamed.visible

/**
 * Adds a card, or updates the one it is started with. The card's number (checksum), expiry and CVV
 * are checked here; a UnionPay card (BIN 62) must pass the fleet's check first. With the payment
 * provider's key (AddCardRequest) the provider confirms the card by the server's client secret before
 * the server makes the card token; without it the server makes the token at once. The card is then
 * kept, made default when asked (or when it is the first), and RESULT_OK closes the screen.
 */
class AddCardActivity : AppActivity<AddCardViewModel>() {
    /**
     * Null when the screen is started without provider keys, so proceed() goes straight to
     * submit() and no secret is ever asked for.
     */
    private var request: AddCardRequest? = null
    /**
     * Set only in confirmWithProvider. While it is null, onActivityResult ignores every result, so
     * results meant for other screens do nothing here.
     */
    private var stripe: Stripe? = null
    /**
     * Kept once the provider step starts and added to submit()'s queries. It stays null on the
     * direct path.
     */
    private var clientSecret: String? = null

    override fun getViewModelClass(): Class<AddCardViewModel> = AddCardViewModel::class.java

    override fun getLayoutId(): Int = R.layout.add_card_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.title_add_card)
        initToolbar()
        request = intent.getSerializableExtra(EXTRA_REQUEST) as? AddCardRequest
        intent.getStringExtra(EXTRA_CARD_MASK)?.let { findViewById<EditText>(R.id.edtCardNumber).hint = it }
        findViewById<EditText>(R.id.edtCardEmail).setText(viewModel.user?.email)
        // The default box starts ticked only when no card is saved yet, so a first card becomes
        // default unless the user unticks it.
        findViewById<CheckBox>(R.id.chkCardDefault).isChecked = !viewModel.hasSavedCard()
        // A status of 1 lets the card continue to proceed(). Any other status, including null,
        // stops the attempt with the refusal message.
        viewModel.unionStatusLiveData.observe(this) { status ->
            if (status == 1) proceed() else showError(getString(R.string.card_union_refused))
        }
        viewModel.clientSecretLiveData.observe(this) { secret -> confirmWithProvider(secret) }
        // The socket is told about a new default only if the box is still ticked when the answer
        // arrives. The caller receives the new local token.
        viewModel.creditTokenLiveData.observe(this) { token ->
            val card = PaymentCard().apply {
                localToken = token.localToken
                cardMask = token.cardMask
                cardType = token.cardType
                isDefaultCard = token.defaultCard
                paymentType = PaymentPresenter.CARD
            }
            viewModel.saveCard(card)
            if (findViewById<CheckBox>(R.id.chkCardDefault).isChecked) viewModel.callSocketSetDefaultCard(owner().put("localToken", card.localToken))
            setResult(Activity.RESULT_OK, Intent().putExtra(EXTRA_LOCAL_TOKEN, card.localToken))
            finish()
        }
        findViewById<TextView>(R.id.btnSaveCard).setOnClickListener { save() }
    }

    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    /**
     * Spaces are dropped, so a grouped entry such as "4111 1111 1111 1111" is checked as 16
     * digits.
     */
    private fun number() = text(R.id.edtCardNumber).replace(" ", "")

    /**
     * A new object is built on each call, because submit() and the default-card call each add
     * their own keys to it.
     */
    private fun owner() = JSONObject().put("fleetId", viewModel.user?.fleetId).put("userId", viewModel.user?.userId)

    private fun save() {
        findViewById<TextView>(R.id.tvAddCardError).gone()
        val number = number()
        // The checks run in order and only the first failure is shown. An empty email passes; only
        // a non-empty one must match the address pattern.
        val error = when {
            !isCardNumber(number) -> R.string.card_number_invalid
            expiry(text(R.id.edtCardExpiry)) == null -> R.string.card_expiry_invalid
            !text(R.id.edtCardCvv).matches(Regex("[0-9]{3,4}")) -> R.string.card_cvv_invalid
            text(R.id.edtCardEmail).let { it.isNotEmpty() && !Patterns.EMAIL_ADDRESS.matcher(it).matches() } -> R.string.card_email_invalid
            else -> 0
        }
        if (error != 0) return showError(getString(error))
        val email = text(R.id.edtCardEmail)
        // The profile email is updated only when the entered one is non-empty and differs from the
        // user's. This happens before the card goes out.
        if (email.isNotEmpty() && email != viewModel.user?.email) viewModel.updateEmail(email)
        // Numbers starting with 62 wait for the union check, which gets the first six digits. The
        // flow continues in the unionStatusLiveData observer.
        if (number.startsWith("62")) {
            viewModel.checkUnion(hashMapOf<String, Any>("fleetId" to viewModel.user?.fleetId.orEmpty(), "bin" to number.take(6)))
        } else {
            proceed()
        }
    }

    /** With the provider's key the provider confirms the card first; else the token is asked for at once. */
    private fun proceed() {
        if (request?.publishableKey().isNullOrEmpty()) submit() else viewModel.fetchClientSecret(false)
    }

    private fun confirmWithProvider(secret: String?) {
        // An empty secret ends the attempt. The loading indicator is hidden and the provider error
        // is shown.
        if (secret.isNullOrEmpty()) {
            viewModel.hideLoading()
            return showError(getString(R.string.card_provider_unavailable))
        }
        clientSecret = secret
        // Only proceed() asks for a secret, and only when the key is non-empty, so on this path
        // the !! find a request and a key.
        PaymentConfiguration.init(this, request!!.publishableKey()!!)
        val provider = Stripe(this, PaymentConfiguration.getInstance(this).publishableKey)
        stripe = provider
        StripeHelper.confirmPayment(this, provider, secret)
    }

    @Deprecated("the platform's result callback")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without a provider set up by this screen, the result is left to the base class.
        val provider = stripe ?: return
        StripeHelper.handleResult(provider, requestCode, data) { result ->
            viewModel.hideLoading()
            // A first value of 0 means the card was confirmed, and only then is the token created.
            // Otherwise the provider's message, or the default one, is shown.
            if (result.first == 0) submit() else showError(result.second ?: getString(R.string.card_not_confirmed))
        }
    }

    /** The card to the server over the socket: a card it keeps is updated, any other is created. */
    private fun submit() {
        // The expiry is parsed again from the field that save() already validated.
        val (month, year) = expiry(text(R.id.edtCardExpiry))!!
        // The expiry is sent as a two-digit month, a slash and the four-digit year from expiry(),
        // so month 3 becomes "03".
        val queries = owner().put("cardHolder", text(R.id.edtCardHolder)).put("cardNumber", number())
            .put("expiredDate", "%02d/%d".format(month, year)).put("cvv", text(R.id.edtCardCvv))
            .put("isDefault", findViewById<CheckBox>(R.id.chkCardDefault).isChecked)
        clientSecret?.let { queries.put("clientSecret", it) }
        val localToken = intent.getStringExtra(EXTRA_LOCAL_TOKEN)
        // The card is updated only when a local token was passed in and the view model accepts it.
        // Otherwise, including when the token is unknown, a new token is created.
        if (localToken != null && viewModel.validateCard(PaymentCard().apply { this.localToken = localToken })) {
            viewModel.updateCreditToken(queries.put("localToken", localToken))
        } else {
            viewModel.createCreditToken(queries)
        }
    }

    private fun showError(message: String) {
        findViewById<TextView>(R.id.tvAddCardError).apply {
            text = message
            visible()
        }
    }

    companion object {
        const val EXTRA_REQUEST = "addCardRequest"
        const val EXTRA_LOCAL_TOKEN = "localToken"
        const val EXTRA_CARD_MASK = "cardMask"

        /** request: the provider's keys (null: none); localToken and cardMask: the card to update. */
        @JvmStatic
        @JvmOverloads
        fun createIntent(context: Context, request: AddCardRequest?, localToken: String? = null, cardMask: String? = null): Intent =
            Intent(context, AddCardActivity::class.java).putExtra(EXTRA_REQUEST, request)
                .putExtra(EXTRA_LOCAL_TOKEN, localToken).putExtra(EXTRA_CARD_MASK, cardMask)

        /** 12 to 19 digits with a valid Luhn checksum. */
        @JvmStatic
        fun isCardNumber(number: String): Boolean {
            // Example: for 4111111111111111, reversed, the digits at odd positions give 2 seven
            // times plus 8 from the final 4, which is 22. The eight digits at even positions give
            // 8. The total of 30 ends in 0, so the number passes.
            if (!number.matches(Regex("[0-9]{12,19}"))) return false
            val sum = number.reversed().mapIndexed { i, c ->
                val d = c - '0'
                // Every second digit from the right is doubled, and a result above 9 loses 9. For
                // example, 7 doubles to 14 and counts as 5.
                if (i % 2 == 1) (if (d * 2 > 9) d * 2 - 9 else d * 2) else d
            }.sum()
            return sum % 10 == 0
        }

        /** (month, four-digit year) of an "MM/YY" date not yet past; null otherwise. */
        @JvmStatic
        fun expiry(text: String): Pair<Int, Int>? {
            // The whole text must match, so a month without its leading zero, a month above 12, or
            // any extra character fails.
            val match = Regex("(0[1-9]|1[0-2])/([0-9]{2})").matchEntire(text) ?: return null
            val month = match.groupValues[1].toInt()
            val year = 2000 + match.groupValues[2].toInt()
            val now = Calendar.getInstance()
            // Both sides count months as year times 12 plus month. Calendar.MONTH starts at 0,
            // hence the +1 to match the 1-based parsed month.
            val current = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1
            // Only an earlier month is refused, so a card expiring in the current month still
            // passes. The year is always 2000 plus the two digits.
            return if (year * 12 + month < current) null else Pair(month, year)
        }
    }
}
