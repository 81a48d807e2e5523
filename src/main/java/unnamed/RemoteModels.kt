package unnamed

/*
 * Replies of the backend that RemoteDataSource returns and the local store does not keep. Where
 * AppRepository and RemoteDataSource name one reply twice, the class carries AppRepository's name
 * (Java sees no type alias) and the other name is an alias of it.
 */

/** The answer of /api/fleet/info: statusCode 200 when the fleet exists for this app. */
class FleetInfoResponse(
    val statusCode: Int = 0,
    val fleetId: String = "",
    val countryCode: String = "",
    val status: FleetSession? = null,
    val urls: Boolean = false,
    val clientId: RegionSettings? = null,
    val channelKey: String = "",
    val publishKey: String = "",
    val subscribeKey: String = "",
    val verified: Boolean = false
)

class LevelConfig(val level: Int = 0)
class LoadBalancer(val server: String? = null, val serverName: String? = null, val fleetId: String? = null, val location: String? = null,
                   val clientId: String? = null, val clientSecret: String? = null, val report: String? = null, val menu: String? = null)

open class CardInfo
open class ProfileResponse : CardInfo()
typealias RatingReminderResponse = ProfileResponse
open class EtaResponse2
/** The delivery fare estimate: response holds the fare in the zone's currency and each recipient's share. */
class EtaResponse : EtaResponse2() {
    var response: DeliveryEta? = null
}
class DeliveryEta(var etaFare: Double? = null, var currencyISO: String? = null, var recipients: List<Map<String, Any?>>? = null)
open class ResultWrapper
typealias EditPlaceResponse = ResultWrapper
open class UpdateResponse
typealias UpdateDestinationResponse = UpdateResponse
typealias ExtraDestinationResponse = UpdateResponse
open class VoucherResponse
typealias TravelerInfo = VoucherResponse
typealias TravelerResponse = VoucherResponse
open class PointList
typealias PointListResponse = PointList
/** The answer of "re": returnCode 1 with the zone's vehicle types and menus when the point is served. */
open class OrderResponse {
    var returnCode: Int = 0
    var result: ServiceZone? = null
}
class ServiceZone(var vehicleTypes: List<Any>? = null, var menuTypes: List<TripDetails.MenuType> = emptyList())
typealias FetchModeResponse = OrderResponse
class DriverList
typealias Banner = DriverList
open class TicketResponse
typealias InboxUnreadResponse = TicketResponse
open class BonusTopUpResponse
typealias BonusTopUp = BonusTopUpResponse
open class ReviewResponse
typealias DispatchRetryResponse = ReviewResponse
open class ShareResponse
typealias ShareLocationResponse = ShareResponse
open class TicketResponseSummary
typealias CancelAmount = TicketResponseSummary
open class OfferInfo
typealias ReferralHistoryResponse = OfferInfo
open class ReferralResponse
typealias TrackUrlResponse = ReferralResponse
class PlaceLocation
typealias Place3rdLocation = PlaceLocation
open class TipResult
typealias InboxResponse = TipResult
open class RvsResponse
typealias SosPhoneResponse = RvsResponse
open class ProfileUpdate
typealias SwitchProviderResponse = ProfileUpdate
open class WalletResponse
typealias TopupResponse = WalletResponse
open class LoyaltyResult
typealias ShortLink = LoyaltyResult
open class BannerResponse
typealias UnlinkResponse = BannerResponse
open class DestinationEvent
typealias EditDestinationEvent = DestinationEvent
open class TransferResult
typealias MenuDetail = TransferResult
/** The answer of "rq" (place a booking): code true with the book made, else the refusal's errorCode. */
open class ShareInfo {
    var code: Boolean = false
    var errorCode: Int = 0
    var message: String? = null
    var book: Book? = null

    /**
     * What a refused order shows: the card-related refusals of a card payment become a
     * PaymentResult (its returnCode is the server's), every other one its error code.
     */
    fun verifyResponse(context: android.content.Context, card: PaymentCard?): Any =
        if (errorCode >= 100) PaymentResult().also { it.returnCode = errorCode; it.message = message } else errorCode
}
typealias RequestResult = ShareInfo
open class SnapShot
typealias EditReferralResponse = SnapShot
open class BookResponse
typealias ReferUserResponse = BookResponse
open class PointResponse
typealias PayOutstandingResponse = PointResponse
class HistoryItem
typealias PaxGroup = HistoryItem
open class RatingResult
typealias DocumentUploadResponse = RatingResult
open class BalanceResponse
typealias AboutContentResponse = BalanceResponse
open class ListResponse
typealias PlacesResponse = ListResponse

open class PointHistory
open class PointInfo
open class InboxDetail
/** A promo code offered to the rider; allValue is the value as the server words it. */
class Promotion(var promotionCode: String? = null, var promoCustomerType: String? = null, var allValue: String? = null,
                     var value: Double = 0.0, var type: String? = null) : java.io.Serializable {
    /** The value in the trip currency: a percent stays a percent, an amount gets the currency. */
    fun getValue(currencyIso: String): String =
        if (type == "percent") String.format(java.util.Locale.US, "%.0f%%", value) else CurrencyFormatter.format(currencyIso, value)

    override fun equals(other: Any?) = other is Promotion && other.promotionCode == promotionCode
    override fun hashCode() = promotionCode.hashCode()
}
/** A promo answer: returnCode 1 when accepted; messageCode is the string that words any other code. */
open class PromoResponse {
    var returnCode: Int = 0
    var response: Promotion? = null
    val messageCode: Int get() = ErrorCode.getErrorCode(returnCode, 0)
}
open class PromoListResponse(var list: List<Promotion>? = null)
class RouteItem
open class EtaResult
open class BookEtaResponse
open class MailResult(var returnCode: Int = 0)
open class ClientSecretResponse
open class ContactsResponse
open class Ticket
open class ReceiptList
open class BookStatus(var returnCode: Int = 0, var response: Book? = null)
open class UnionCheckResponse
open class DriverInfo
open class TranslationResponse
open class CreditToken
open class TicketDetailResponse
open class FleetInfo
open class Menu2(var data: MenuData? = null)
open class TrackingResponse
open class TransactionHistory
open class QuoteData
open class SettingResponse
open class CouponList
open class FlightResponse
open class BookInfoResponse
open class BookingInfo
open class NoteEvent
open class PaymentResponse
/** The rider's unpaid bookings; mCurrency and mZoneId are filled in by the screen that asks. */
open class PaymentPendingModels(var response: Outstanding? = null) : java.io.Serializable {
    class Outstanding(var listBooking: List<Map<String, Any?>>? = null, var mCurrency: String? = null, var mZoneId: String? = null) : java.io.Serializable

    /** True when some unpaid booking is in this currency. */
    fun hasOutstanding(user: User?, currency: String): Boolean =
        response?.listBooking?.any { it["currencyISO"] == null || it["currencyISO"] == currency } == true
}
typealias Address = Promotion
open class ShareReferral
open class FeeResponse
open class RatingResponse
open class Receipt(var completed: Int? = null)
typealias FleetResponse = Currency
typealias ReferralEditedResponse = ReferralDetails
object SettingModels {
    open class FaceMaskSetting : ConfigModels.Setting()
}
