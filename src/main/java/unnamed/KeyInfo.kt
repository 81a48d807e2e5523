package unnamed

import java.io.Serializable

/** The payment provider's publishable keys of the fleet. */
class KeyInfo(var publicKey: String? = null, var publicKeyQUp: String? = null) : Serializable
