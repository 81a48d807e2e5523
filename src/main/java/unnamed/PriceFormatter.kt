/*
 * Passes the ISO code and fee straight to CurrencyFormatter.format, adding nothing.
 */
package unnamed

/** A fee in a currency (CurrencyFormatter's form). */
object PriceFormatter {
    @JvmStatic
    fun format(currencyIso: String, fee: Double): String = CurrencyFormatter.format(currencyIso, fee)
}
