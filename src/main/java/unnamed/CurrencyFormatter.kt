package unnamed

import java.util.Locale

/** Amounts with their currency's symbol. */
object CurrencyFormatter {
    /** The formatter as Java callers reach it. */
    @JvmField
    val companion: CurrencyFormatter = this

    /** The currency of an ISO code (US dollars when the code is unknown). */
    @JvmStatic
    fun getCurrency(currencyIso: String?): java.util.Currency = try {
        java.util.Currency.getInstance(currencyIso ?: "USD")
    } catch (e: IllegalArgumentException) {
        java.util.Currency.getInstance("USD")
    }

    @JvmStatic
    fun formatPrice(currencyIso: String?, amount: Double): CharSequence = format(currencyIso, amount)

    /** A tip preset as its button shows it: the amount without needless decimals. */
    @JvmStatic
    fun formatTip(value: Double): String =
        if (value % 1.0 == 0.0) value.toLong().toString() else String.format(Locale.US, "%.2f", value)

    @JvmStatic
    fun format(currencyIso: String?, amount: Double?): String {
        val symbol = try {
            java.util.Currency.getInstance(currencyIso ?: "USD").getSymbol(Locale.US)
        } catch (e: IllegalArgumentException) {
            currencyIso.orEmpty()
        }
        return symbol + String.format(Locale.US, "%.2f", amount ?: 0.0)
    }
}
