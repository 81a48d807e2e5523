package unnamed

import java.io.Serializable

/** What the rating screen opens with: the receipt, the stars given, the tip (-1: none) and the tip button checked. */
class RatingModel(val receipt: BookingAddress?, val stars: Float, val tip: Double, val checkedTipId: Int) : Serializable
