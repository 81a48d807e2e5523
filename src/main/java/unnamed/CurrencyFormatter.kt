package unnamed

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.pow
import kotlin.math.roundToLong

/** Amounts with their currency's symbol and digits. Java reaches it as CurrencyFormatter.INSTANCE or .Companion. */
object CurrencyFormatter {
    @JvmField
    val Companion: CurrencyFormatter = this

    /**
     * amount in the currency of this ISO code ("USD" -> "$12.50"); an unknown code is written before
     * the number, no code leaves the number alone.
     */
    @JvmStatic
    fun format(currencyISO: String?, amount: Double): String {
        if (currencyISO.isNullOrEmpty()) return "%.2f".format(Locale.US, amount)
        val currency = try { Currency.getInstance(currencyISO) } catch (e: IllegalArgumentException) { null }
            ?: return "%s %.2f".format(Locale.US, currencyISO, amount)
        return NumberFormat.getCurrencyInstance(Locale.US).apply { this.currency = currency }.format(amount)
    }

    @JvmStatic
    fun formatAmount(currencyISO: String?, amount: Double): String = format(currencyISO, amount)

    /** value rounded to digits decimals. */
    @JvmStatic
    fun roundTo(value: Double, digits: Int): Double {
        val scale = 10.0.pow(digits)
        return (value * scale).roundToLong() / scale
    }

    @JvmStatic
    fun round(value: Double, digits: Int): Double = roundTo(value, digits)

    @JvmStatic
    fun formatDecimal(value: Double?, digits: Int): Double = roundTo(value ?: 0.0, digits)
}

