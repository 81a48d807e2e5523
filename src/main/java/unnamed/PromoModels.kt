/*
 * Data classes the promo, points and wallet screens read from backend replies. Address serves both
 * as a listed promotion and as a saved place, with equality and hashing keyed on promotionCode
 * alone; Promo is only another name for it. PromoRequest travels as a Serializable intent extra,
 * and PromoResponse maps refusal codes to string resources.
 */
package unnamed

import com.qupworld.coastcab.R
import java.io.Serializable

/*
 * The promotions, points and wallet replies of the backend. RemoteModels.kt keeps the other
 * replies; these carry the fields the promo, point and wallet screens read.
 */

/**
 * A promotion as the backend lists it. The code names it Address (view models, RemoteDataSource)
 * and Promo (NewPromoAdapter): one class. action is "use" or "add" when the row offers that
 * button; allValue is the value as shown ("10%", "5.00 USD"); dates are ISO-8601 (UTC).
 */
class Address(
    var promotionCode: String? = null,
    var allValue: String? = null,
    var validFrom: String? = null,
    var validTo: String? = null,
    var promoCustomerType: String? = null,
    var action: String? = null,
    var promoIcon: String? = null,
    var type: String? = null,
    // The saved-place side of the name (PlaceDetailViewModel): a home, work or other named place.
    var id: String = "", var name: String? = null, var address: String? = null, var city: String? = null,
    var cityName: String? = null, var from: String? = null, var country: String? = null, var zoneId: String? = null,
    var zipCode: String? = null, var geo: String? = null, var addressDetails: Any? = null
) : Serializable {
    /**
     * The kind of a saved place, each paired with its lowercase text.
     */
    enum class AddressType(val value: String) { HOME("home"), WORK("work"), OTHER("other") }

    /** The value as the rider reads it in the trip's currency: the server words it already (allValue). */
    fun getValue(currencyIso: String): String = allValue.orEmpty()

    /** One promo per code (the delivery sheet finds the applied one in the list by it). */
    override fun equals(other: Any?) = other is Address && other.promotionCode == promotionCode
    /**
     * A null code hashes to 0, matching equals, so all such rows share one hash.
     */
    override fun hashCode() = promotionCode.hashCode()
}

/**
 * Another name for Address, not a new type: values pass between the two with no conversion.
 */
typealias Promo = Address

/**
 * What a caller hands the promo screen under "promoIntent": where it comes from ("home" from the
 * account menu, "new_book" from a booking), the booking params as JSON text, an address of the
 * trip and the chosen payment card.
 */
class PromoRequest(
    val from: String,
    val params: String,
    val address: String?,
    val card: PaymentCard?
) : Serializable

/** returnCode 1 is success; response is the promo the answer is about. */
open class PromoResponse(var returnCode: Int = 0, var response: Address? = null) {
    /** The message for a refusal, by its return code. */
    val messageCode: Int
        get() = when (returnCode) {
            // Refusal codes map to their messages: 404 not found, 406 expired, 409 already added;
            // any other code, 0 included, falls to promo_not_applicable.
            404 -> R.string.promo_not_found
            406 -> R.string.promo_expired
            409 -> R.string.promo_already_added
            else -> R.string.promo_not_applicable
        }
}

open class PromoListResponse(var list: List<Address>? = null)

/** The signed-in passenger's points (/api/points/get). */
open class PointInfo(var returnCode: Int = 0, var response: Point? = null)

/** What the points buy (/api/points/check_redeem): promotions, each with its price in points. */
open class PointList(var returnCode: Int = 0, var response: List<RedeemItem>? = null)

/**
 * One redeemable item: its price in points and the value it gives, as text.
 */
class RedeemItem(
    @JvmField var _id: String? = null,
    var name: String? = null,
    var points: Long = 0,
    var value: String? = null
) : Serializable

/** One page of the point history (/api/points/history) and the number of records of that type. */
open class PointHistory(var returnCode: Int = 0, var list: List<PointRecord>? = null, var total: Int = 0)

/**
 * One history entry: the points moved, with its type and text.
 */
class PointRecord(
    var type: String? = null,
    var points: Long = 0,
    var description: String? = null,
    var createdDate: String? = null
) : Serializable

/** One page of the wallet's transactions (report service) and the number of them. */
open class TransactionHistory(var list: List<TransactionItem>? = null, var total: Int = 0)

/**
 * amount is a plain Double in the row's own currencyISO.
 */
class TransactionItem(
    var id: String? = null,
    var type: String? = null,
    var amount: Double = 0.0,
    var currencyISO: String? = null,
    var description: String? = null,
    var createdDate: String? = null
) : Serializable

/** The answer of a top-up: returnCode 200 is done; response holds the new balance. */
open class WalletResponse(private var returnCode: Int = 0, var response: WalletBalance? = null) {
    /**
     * returnCode is private, so Kotlin makes no getter for it and this one does not clash with it.
     */
    fun getReturnCode(): Int = returnCode
}

/**
 * The wallet's balance after a top-up, in the currency it is kept in.
 */
class WalletBalance(var balance: Double = 0.0, var currencyISO: String? = null) : Serializable
