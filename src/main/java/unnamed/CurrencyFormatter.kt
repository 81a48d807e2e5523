/*
 * Formats amounts through one format method, which the money, amount and price names all call.
 * Rounds doubles by scaling them to a long. A missing or unknown ISO code falls back to plain text
 * or to US dollars instead of throwing.
 */
package unnamed

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.pow
import kotlin.math.roundToLong

/**
 * Amounts with their currency's symbol and digits. Java reaches it as CurrencyFormatter.INSTANCE, .Companion or
 * .companion.
 */
object CurrencyFormatter {
    @JvmField
    val Companion: CurrencyFormatter = this

    @JvmField
    val companion: CurrencyFormatter = this

    /**
     * amount in the currency of this ISO code ("USD" -> "$12.50"); an unknown code is written before
     * the number, no code leaves the number alone; no amount is 0.
     */
    @JvmStatic
    fun format(currencyISO: String?, amount: Double?): String {
        val value = amount ?: 0.0
        // The US locale keeps a dot as the decimal mark, whatever the device language.
        if (currencyISO.isNullOrEmpty()) return "%.2f".format(Locale.US, value)
        val currency = try { Currency.getInstance(currencyISO) } catch (e: IllegalArgumentException) { null }
            ?: return "%s %.2f".format(Locale.US, currencyISO, value)
        // Setting the currency also sets its usual number of decimals, so grouping and digits
        // follow it: 1234.5 in USD gives "$1,234.50".
        return NumberFormat.getCurrencyInstance(Locale.US).apply { this.currency = currency }.format(value)
    }

    @JvmStatic
    fun formatMoney(currencyISO: String?, amount: Double): String = format(currencyISO, amount)

    @JvmStatic
    fun formatAmount(currencyISO: String?, amount: Double): String = format(currencyISO, amount)

    @JvmStatic
    fun formatPrice(currencyIso: String?, amount: Double): CharSequence = format(currencyIso, amount)

    /** The currency of an ISO code (US dollars when the code is missing or unknown). */
    @JvmStatic
    fun getCurrency(currencyIso: String?): Currency = try {
        // Null never reaches getInstance; it is taken as USD.
        Currency.getInstance(currencyIso ?: "USD")
    } catch (e: IllegalArgumentException) {
        Currency.getInstance("USD")
    }

    /** A tip preset as its button shows it: the amount without needless decimals. */
    @JvmStatic
    fun formatTip(value: Double): String =
        if (value % 1.0 == 0.0) value.toLong().toString() else String.format(Locale.US, "%.2f", value)

    /** value rounded to digits decimals. */
    @JvmStatic
    fun roundTo(value: Double, digits: Int): Double {
        val scale = 10.0.pow(digits)
        // 1.23456 with 2 digits scales to 123.456, rounds to 123 and returns 1.23; NaN throws
        // IllegalArgumentException.
        return (value * scale).roundToLong() / scale
    }

    @JvmStatic
    fun round(value: Double, digits: Int): Double = roundTo(value, digits)

    @JvmStatic
    fun formatDecimal(value: Double?, digits: Int): Double = roundTo(value ?: 0.0, digits)
}
