// STAND-IN for the payment provider's SDK (see com.stripe.android.Stripe): the parameters of a confirmation.
package com.stripe.android.model

class ConfirmPaymentIntentParams private constructor(val clientSecret: String) {
    companion object {
        @JvmStatic
        fun create(clientSecret: String) = ConfirmPaymentIntentParams(clientSecret)
    }
}
