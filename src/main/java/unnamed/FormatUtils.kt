/*
 * Number and money formatting helpers, plus a sort wrapper that Java can call as a static method.
 */
package unnamed


class FormatUtils {
    companion object {
        /** A number with at most two decimals and no trailing zeros: 10.0 -> "10", 6.2137 -> "6.21". */
        fun formatNumber(value: Double): String =
            java.math.BigDecimal(value).setScale(2, java.math.RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

        /**
         * The formatting itself is done by CurrencyFormatter.
         */
        fun formatMoney(currencyISO: String?, amount: Double): String = CurrencyFormatter.format(currencyISO, amount)
    }
}

object CollectionsUtil {
    /** Sorts the list in place. */
    @JvmStatic
    fun <T> sortWith(list: MutableList<T>, comparator: Comparator<in T>) = list.sortWith(comparator)
}
