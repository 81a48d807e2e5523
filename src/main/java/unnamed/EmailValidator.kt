/*
 * Only a non-empty address that matches Android's EMAIL_ADDRESS pattern in full passes.
 */
package unnamed

import android.util.Patterns

/**
 * Checks the shape of an e-mail address.
 */
object EmailValidator {
    fun isValid(email: CharSequence?): Boolean =
        !email.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
