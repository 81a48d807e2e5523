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
open class OrderResponse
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
open class ShareInfo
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
open class Promotion
open class PromoResponse
open class PromoListResponse
class RouteItem
open class EtaResult
open class BookEtaResponse
open class MailResult
open class ClientSecretResponse
open class ContactsResponse
open class Ticket
open class ReceiptList
open class BookStatus
open class UnionCheckResponse
open class DriverInfo
/** The translator's answer: returnCode 200 with the translation, else no translation. */
open class TranslationResponse(val returnCode: Int = 0, val response: TranslatedMessage? = null)
open class CreditToken
open class TicketDetailResponse
open class FleetInfo
open class Menu2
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
