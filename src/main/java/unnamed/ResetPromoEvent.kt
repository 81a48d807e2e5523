package unnamed

/** Bus event: the applied promo was removed. */
class ResetPromoEvent
