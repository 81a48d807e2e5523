package unnamed

/** Text checks. */
object StringChecks {
    /** text contains part, ignoring case when ignoreCase; a null text contains nothing. */
    @JvmStatic
    fun containsText(text: String?, part: String, ignoreCase: Boolean): Boolean = text?.contains(part, ignoreCase) == true
}
