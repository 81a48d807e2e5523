package unnamed

import java.io.Serializable

/** The payment provider's publishable keys of the fleet: publicKeyQUp for the legacy flow, publicKey otherwise. */
class KeyInfo(val publicKey: String? = null, val publicKeyQUp: String? = null) : Serializable

/** What the add-card screen is started with: the provider's keys, and which of the two flows is used. */
class AddCardRequest(val keyInfo: KeyInfo?, val isLegacyFlow: Boolean) : Serializable {
    /** The publishable key of this flow; null or empty: the card goes to the server without the provider. */
    fun publishableKey(): String? = if (isLegacyFlow) keyInfo?.publicKeyQUp else keyInfo?.publicKey
}
