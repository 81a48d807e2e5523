package unnamed

import java.io.Serializable

/** What the promo screen is opened with: the mode, the fare request, the applied promo and the card. */
class PromoRequest(val mode: String, val params: String, val promo: Promotion?, val card: PaymentCard?) : Serializable
