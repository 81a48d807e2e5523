package unnamed

import java.io.Serializable

/** What the rating screen starts from: the receipt, the stars already given, the tip chosen (-1 none) and its radio id (-1 none). */
class RatingModel(val receipt: BookingAddress?, val driverRating: Float, val tipAmount: Double, val checkRadio: Int) : Serializable
