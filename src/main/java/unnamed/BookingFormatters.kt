/*
 * Turns booking values into display text for addresses, promo discounts and status labels; each
 * top-level function only delegates to its object.
 */
package unnamed

import java.util.Locale
import kotlin.math.roundToLong

/** An address as one line of text. */
object AddressFormatter {
    @JvmStatic
    fun format(address: Place): CharSequence = address.address ?: ""
}

fun formatAddress(address: Place): CharSequence = AddressFormatter.format(address)

/** A promo code with what it takes off ("SAVE10 (-10%)", "SAVE5 (-5.00)"); null without a code. */
object PromoFormatter {
    @JvmStatic
    fun format(promo: PromoInfo): CharSequence? {
        // An empty code counts as no code, so the result is null then too.
        val code = promo.promoCode?.takeIf { it.isNotEmpty() } ?: return null
        // A percent is rounded to a whole number (12.6 gives "13%"); an amount keeps two decimals
        // ("5" gives "5.00"), with Locale.US so the decimal point stays a dot on any device.
        val off = if (promo.percent) "${promo.value.roundToLong()}%" else String.format(Locale.US, "%.2f", promo.value)
        return "$code (-$off)"
    }
}

fun formatPromo(promo: PromoInfo): CharSequence? = PromoFormatter.format(promo)

/** A booking status text as the driver card shows it: first letter upper case. */
object StatusTextFormatter {
    @JvmStatic
    fun format(status: String): CharSequence = status.replaceFirstChar { it.uppercaseChar() }
}
