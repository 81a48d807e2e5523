package unnamed

import java.io.Serializable

/** What the add-card screen is opened with. */
class AddCardRequest(val keyInfo: KeyInfo?, val legacy: Boolean) : Serializable
