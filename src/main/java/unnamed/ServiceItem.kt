package unnamed

import java.io.Serializable

/** An additional service of a booking: its name, its kind ("Compulsory" or optional) and its fee. */
class ServiceItem(var name: String? = null, var type: String? = null, var fee: Double = 0.0) : Serializable
