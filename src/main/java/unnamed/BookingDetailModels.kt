/*
 * Plain holders passed between a booking's detail screens, plus small helpers around them.
 * PromoInfo.build reads a promo Address into code, amount and a percent flag. BookUpdateEvent
 * gives the same Book under several property names. listLocationItems puts a booking's places in
 * route order, and addLocationViews turns that list into one padded TextView per place under a
 * parent.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import java.io.Serializable

/** What the booking's detail screens show beside the Book itself. */
class BookInstructions(val title: String? = null, val images: List<String>? = null, val content: String? = null)

/** An additional service of a booking (sent back to the server by _id). */
class AddService(
    @Suppress("PropertyName") val _id: String = "",
    val name: String? = null,
    val fee: Double = 0.0,
    val enable: Boolean = false,
    val active: Boolean = false
) : Serializable

/** The promo code applied to a booking: value off, in percent when percent is true. */
class PromoInfo(val promoCode: String? = null, val value: Double = 0.0, val percent: Boolean = false) : Serializable {
    companion object {
        /** The promo as an order carries it: its code and its value, "10%" in percent, "5.00 USD" an amount. */
        @JvmStatic
        fun build(promo: Address, currencyIso: String): PromoInfo {
            // Takes the first number in the trimmed text: " 10% " gives 10.0 with percent true,
            // "5.00 USD" gives 5.0 with percent false. Text with no digits, or a null allValue,
            // gives 0.0.
            val text = promo.allValue.orEmpty().trim()
            val amount = Regex("[0-9]+(\\.[0-9]+)?").find(text)?.value?.toDoubleOrNull() ?: 0.0
            return PromoInfo(promo.promotionCode, amount, text.endsWith("%"))
        }
    }
}

/** Posted on the bus when a booking changed (updateStatus -1: it is gone). */
class BookUpdateEvent(val book: Book) {
    /**
     * All three getters return the same book.
     */
    val bookUpdate: Book get() = book
    val update: Book get() = book
    val data: Book get() = book
}

/** A booking's places in order: pickup, each extra destination, then the destination. */
fun Book.listLocationItems(): List<Place> = listOfNotNull(pickup) + extraDestinations.orEmpty() + listOfNotNull(destination)

/** One row a place, its address cut to rate characters (Place.shortAddress). */
fun List<Place>.addLocationViews(parent: ViewGroup, rate: Int) = forEach { place ->
    parent.addView(TextView(parent.context).apply { text = place.shortAddress(rate); setPadding(0, 12, 0, 12) })
}

/** The transport sheet's view model is the booking detail's. */
typealias BookTransportViewModel = BookDetailViewModel

/** A booking's intercity part: status 0 accepted, 1 driver assigned. */
class IntercityInfo(var status: Int? = null)
