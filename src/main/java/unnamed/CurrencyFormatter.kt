package unnamed

import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/** Amounts with their currency's symbol and digits. */
object CurrencyFormatter {
    /** amount in the currency of this ISO code ("USD" -> "$12.50"); an unknown code is written before the number. */
    @JvmStatic
    fun format(currencyISO: String, amount: Double): String {
        val currency = try { Currency.getInstance(currencyISO) } catch (e: IllegalArgumentException) { null }
            ?: return "%s %.2f".format(Locale.US, currencyISO, amount)
        return NumberFormat.getCurrencyInstance(Locale.US).apply { this.currency = currency }.format(amount)
    }
}
