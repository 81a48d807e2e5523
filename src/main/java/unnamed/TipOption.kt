package unnamed

import java.io.Serializable

/** A tip preset in one currency. */
class TipOption(var currencyISO: String? = null, var value: Double? = null) : Serializable
