/*
 * Maps a server return code to a string resource. Three codes have fixed messages; any other code
 * gets the generic payment or request message, chosen by kind.
 */
package unnamed

import com.qupworld.coastcab.R

/** The string that words a server return code (kind 1: a payment answer, 0: any other). */
object ErrorCode {
    @JvmStatic
    fun getErrorCode(code: Int, kind: Int): Int = when (code) {
        427 -> R.string.warning_profile_not_verify_short
        431 -> R.string.promo_not_for_payment
        519 -> R.string.error_payment_insufficient
        else -> if (kind == 1) R.string.error_payment_failed else R.string.error_request
    }
}
