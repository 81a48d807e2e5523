// STAND-IN for the payment provider's Android SDK (Stripe, com.stripe:stripe-android): the provider's
// servers cannot be reached here, so confirming a payment cannot really happen. Only the members the
// app calls. Like the SDK, confirmPayment hands over to the provider's screen (an activity started
// for a result) and onPaymentResult reads that screen's result. The provider answers "not paid"
// (requires_payment_method) unless a test's own call marks the client secret as paid first.
package com.stripe.android

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import com.stripe.android.model.ConfirmPaymentIntentParams
import java.util.concurrent.ConcurrentHashMap

/**
 * This stub takes any key unchecked, whereas the SDK's constructor rejects a blank key or a secret
 * key.
 */
class Stripe(context: android.content.Context, val publishableKey: String) {
    private val packageName = context.packageName

    fun confirmPayment(fragment: Fragment, params: ConfirmPaymentIntentParams) =
        fragment.startActivityForResult(authIntent(params), PAYMENT_REQUEST_CODE)

    fun confirmPayment(activity: Activity, params: ConfirmPaymentIntentParams) =
        activity.startActivityForResult(authIntent(params), PAYMENT_REQUEST_CODE)

    /** True when the result is the provider's; the outcome goes to callback. */
    fun onPaymentResult(requestCode: Int, data: Intent?, callback: ApiResultCallback<PaymentIntentResult>): Boolean {
        val secret = data?.getStringExtra(EXTRA_CLIENT_SECRET)
        if (requestCode != PAYMENT_REQUEST_CODE || secret == null) return false
        // The outcome comes from the in-memory paid set with no network call, and onError is never
        // called. The SDK instead retrieves the PaymentIntent from the provider and reports its
        // status or the error.
        if (paid.contains(secret)) callback.onSuccess(PaymentIntentResult(StripeIntentResult.Outcome.SUCCEEDED, null))
        else callback.onSuccess(PaymentIntentResult(StripeIntentResult.Outcome.FAILED, "Your payment was not confirmed."))
        return true
    }

    private fun authIntent(params: ConfirmPaymentIntentParams) = Intent()
        .setClassName(packageName, "com.stripe.android.view.PaymentAuthWebViewActivity")
        .putExtra(EXTRA_CLIENT_SECRET, params.clientSecret)
        .putExtra(EXTRA_PUBLISHABLE_KEY, publishableKey)

    companion object {
        const val PAYMENT_REQUEST_CODE = 50000
        const val EXTRA_CLIENT_SECRET = "client_secret"
        const val EXTRA_PUBLISHABLE_KEY = "publishable_key"
        private val paid = ConcurrentHashMap.newKeySet<String>()

        /** The SDK's app identification; read only here. */
        @JvmStatic
        var appInfo: String? = null

        /** A test's own call: the provider takes the payment behind this client secret. */
        @JvmStatic
        fun markPaid(clientSecret: String) {
            paid.add(clientSecret)
        }
    }
}

interface ApiResultCallback<R> {
    fun onSuccess(result: R)
    fun onError(e: Exception)
}

object StripeIntentResult {
    object Outcome {
        const val UNKNOWN = 0
        const val SUCCEEDED = 1
        const val FAILED = 2
        const val CANCELED = 3
    }
}

class PaymentIntentResult(val outcome: Int, val failureMessage: String?)

class PaymentConfiguration private constructor(val publishableKey: String) {
    companion object {
        private var instance: PaymentConfiguration? = null

        @JvmStatic
        fun init(context: android.content.Context, publishableKey: String) {
            // This stub keeps the key only in memory and ignores context. The SDK also stores the
            // key in preferences, so getInstance still finds it after the process restarts.
            instance = PaymentConfiguration(publishableKey)
        }

        @JvmStatic
        fun getInstance(context: android.content.Context): PaymentConfiguration =
            instance ?: throw IllegalStateException("PaymentConfiguration was not initialized")
    }
}
