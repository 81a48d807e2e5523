package unnamed

import java.util.Locale

/** Amounts with their currency's symbol. */
object CurrencyFormatter {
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
