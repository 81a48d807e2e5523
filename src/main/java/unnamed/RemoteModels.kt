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
class EtaResponse : EtaResponse2()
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
/** returnCode 1 with result: what the socket found (vehicles near a point). */
open class OrderResponse(private val returnCode: Int = 0, private val result: TripDetails? = null) {
    fun getReturnCode(): Int = returnCode
    fun getResult(): TripDetails? = result
}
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
/** The inbox page: its messages and how many there are in all. */
open class TipResult(val total: Int = 0, val list: List<NotificationItem>? = null)
typealias InboxResponse = TipResult
open class RvsResponse
typealias SosPhoneResponse = RvsResponse
open class ProfileUpdate
typealias SwitchProviderResponse = ProfileUpdate
/** returnCode 200: the wallet was read. */
open class WalletResponse(private val returnCode: Int = 0) {
    fun getReturnCode(): Int = returnCode
}
typealias TopupResponse = WalletResponse
open class LoyaltyResult
typealias ShortLink = LoyaltyResult
open class BannerResponse
typealias UnlinkResponse = BannerResponse
open class DestinationEvent
typealias EditDestinationEvent = DestinationEvent
open class TransferResult
typealias MenuDetail = TransferResult
open class ShareInfo
typealias RequestResult = ShareInfo
open class SnapShot
typealias EditReferralResponse = SnapShot
/** The referral lookup: returnCode 1 with the referred phone (number, country) and its info. */
open class BookResponse(val returnCode: Int = 0, val info: Any? = null, val number: String? = null, val country: String? = null)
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
open class PointInfo(val points: Double = 0.0)
open class InboxDetail(val _id: String? = null, val title: String? = null, val content: String? = null, val createdDate: String? = null)
open class Promotion
open class PromoResponse
open class PromoListResponse
class RouteItem
open class EtaResult
open class BookEtaResponse
open class MailResult
open class ClientSecretResponse(val returnCode: Int = 0, val response: Secret? = null) {
    class Secret(val clientSecret: String? = null)
}
open class ContactsResponse
open class Ticket
open class ReceiptList
open class BookStatus
/** response: the card may be used (returnCode 200: the check ran). */
open class UnionCheckResponse(val returnCode: Int = 0, val response: Boolean = false)
open class DriverInfo
open class TranslationResponse
/** The card the server keeps for a token request: localToken names it from then on. */
open class CreditToken(val localToken: String? = null, val cardMask: String? = null, val cardType: String? = null, val defaultCard: Boolean = false)
open class TicketDetailResponse
open class FleetInfo
open class Menu2
open class TrackingResponse
open class TransactionHistory
open class QuoteData
open class SettingResponse
open class CouponList : WalletResponse()
open class FlightResponse
open class BookInfoResponse
open class BookingInfo
open class NoteEvent
/** The phone check/link answer: the phone as the server keeps it. */
open class PaymentResponse(val phone: String? = null)
open class PaymentPendingModels
class Address
open class ShareReferral
open class FeeResponse
open class RatingResponse
open class Receipt
typealias FleetResponse = Currency
typealias ReferralEditedResponse = ReferralDetails
object SettingModels {
    open class FaceMaskSetting : ConfigModels.Setting()
}
