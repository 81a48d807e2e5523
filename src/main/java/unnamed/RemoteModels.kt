/*
 * Reply classes of the backend. Most are open with every field defaulted, so each has a
 * no-argument constructor, and several declare no fields at all. Type aliases give one class more
 * names, so EditPlaceResponse and ResultWrapper, for example, are one type. Where Java needs
 * getter methods, fields are @JvmField or private, so the hand-written getters do not clash with
 * generated ones.
 */
package unnamed

/*
 * Replies of the backend that RemoteDataSource returns and the local store does not keep. A reply
 * that more than one call answers with may go by a second name there (a type alias of its class).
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

/**
 * One level number, 0 by default.
 */
class LevelConfig(val level: Int = 0)
/**
 * Every field is nullable and defaults to null.
 */
class LoadBalancer(val server: String? = null, val serverName: String? = null, val fleetId: String? = null, val location: String? = null,
                   val clientId: String? = null, val clientSecret: String? = null, val report: String? = null, val menu: String? = null)

/**
 * CardInfo, ProfileResponse and RatingReminderResponse declare no fields.
 */
open class CardInfo
open class ProfileResponse
open class RatingReminderResponse
/** The delivery fare estimate: response holds the fare in the zone's currency and each recipient's share. */
class EtaResponse {
    /**
     * Null until set; the fare lives inside it, not on this class.
     */
    var response: DeliveryEta? = null
}
/**
 * recipients is a list of loose maps, one per recipient, with nullable values.
 */
class DeliveryEta(var etaFare: Double? = null, var currencyISO: String? = null, var recipients: List<Map<String, Any?>>? = null)
/** A saved place as the server keeps it after an add or edit. */
open class ResultWrapper(val response: Address? = null)
/**
 * Aliases name the same class, not a copy: UpdateDestinationResponse, ExtraDestinationResponse and
 * EditDestinationEvent are all DestinationEvent.
 */
typealias EditPlaceResponse = ResultWrapper
typealias UpdateDestinationResponse = DestinationEvent
typealias ExtraDestinationResponse = DestinationEvent
/** The passenger as a corporate traveller: the company profile and the passenger's link to it. */
open class TravelerInfo(val corporateInfo: CorporateInfo? = null, val passengerInfo: PassengerInfo? = null)
/**
 * The redeem list of PromoModels under a second name.
 */
typealias PointListResponse = PointList
/** The answer of "re": returnCode 1 with the zone (its ids, vehicle types and menus) when the point is served. */
open class OrderResponse(@JvmField var returnCode: Int = 0, @JvmField var result: ServiceZone? = null) {
    fun getReturnCode(): Int = returnCode
    fun getResult(): ServiceZone? = result
}
/** A served zone: the trip details the home screen keeps (zone ids, vehicle types) and the menus it offers. */
class ServiceZone(var menuTypes: List<TripDetails.MenuType> = emptyList()) : TripDetails()
/**
 * The same class as OrderResponse.
 */
typealias FetchModeResponse = OrderResponse
/**
 * Banner has no fields and is final.
 */
class Banner
open class InboxUnreadResponse
open class BonusTopUpResponse
/**
 * BonusTopUp and BonusTopUpResponse are one type.
 */
typealias BonusTopUp = BonusTopUpResponse
open class DispatchRetryResponse
open class ShareResponse
/**
 * The same holds for ShareLocationResponse and ShareResponse.
 */
typealias ShareLocationResponse = ShareResponse
/** getCancelAmount's reply: what cancelling the booking costs now. */
open class CancelAmount(val amount: Double = 0.0, val currencyISO: String? = null)
open class ReferralHistoryResponse
open class TrackUrlResponse(val url: String? = null)
/** A place search3rdLocation found. */
class PlaceLocation(val address: String? = null, val lat: Double = 0.0, val lng: Double = 0.0, val timezone: String? = null)
/**
 * Place3rdLocation is PlaceLocation; lat and lng default to 0.0, so a reply without them reads as
 * 0, 0.
 */
typealias Place3rdLocation = PlaceLocation
/** The inbox page: its messages and how many there are in all. */
open class InboxResponse(val total: Int = 0, val list: List<NotificationItem>? = null)
open class SosPhoneResponse
/**
 * Its returnCode is an Int, while SocialLinkResponse keeps its returnCode as text.
 */
open class SwitchProviderResponse(val returnCode: Int = 0)
/**
 * TopupResponse and WalletResponse are one type, read through getReturnCode.
 */
typealias TopupResponse = WalletResponse
open class ShortLink
open class SocialLinkResponse(val returnCode: String? = null)
/** Whether the fleet lets a booking's destination be edited; ft scales the trip time. */
open class DestinationEvent(val editDestination: Boolean = false, val ft: Float = 1f)
typealias EditDestinationEvent = DestinationEvent
open class MenuDetail
/** The answer of "rq" (place a booking): code true with the book made, else the refusal's errorCode. */
open class RequestResult {
    /**
     * False by default, so a reply without code counts as refused.
     */
    var code: Boolean = false
    /**
     * verifyResponse splits on this: 100 or more becomes a PaymentResult carrying the code and
     * message, e.g. 503; below that the Int comes back as it is, e.g. 42.
     */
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
open class EditReferralResponse
/** The referral lookup: returnCode 1 with the referred phone (number, country) and its info. */
open class ReferUserResponse(val returnCode: Int = 0, val info: Any? = null, val number: String? = null, val country: String? = null)
/** The answer of pay_outstanding: returnCode 200 paid (response the ticket now), 519 the wallet is short, any other a failure. */
open class PayOutstandingResponse(val returnCode: Int = 0, val response: BookingAddress? = null, val url: String? = null)
/** A group of the app's fleets (a provider the passenger may switch to). */
class PaxGroup(val fleetId: String? = null, val name: String? = null)
/**
 * DocumentUploadResponse and AboutContentResponse declare no fields.
 */
open class DocumentUploadResponse
open class AboutContentResponse
/**
 * A list of Address, the class the promo list also uses, here as saved places.
 */
open class PlacesResponse(val response: List<Address>? = null)

/**
 * _id keeps its leading underscore, as in RedeemItem and BookingInfo.
 */
open class InboxDetail(val _id: String? = null, val title: String? = null, val content: String? = null, val createdDate: String? = null)
open class IntercityZone
class RouteItem
/** update_tip's reply: the booking's new fare under response.eta.fare. */
open class EtaResult(val response: Response? = null) {
    /**
     * The fare sits two levels down, at response.eta.fare, and each level is nullable.
     */
    class Response(val eta: Eta? = null)
    class Eta(val fare: BookEta? = null)
}
/** The ETA fares, one per vehicle type asked. */
open class BookEtaResponse(val response: java.util.ArrayList<BookEta>? = null)
/**
 * returnCode 0 also stands for a failed call: ReceiptDeliveryDetailPresenter posts MailResult(0)
 * on error.
 */
open class MailResult(var returnCode: Int = 0)
open class ClientSecretResponse(val returnCode: Int = 0, val response: Secret? = null) {
    /**
     * The secret is nested under response, and both are nullable.
     */
    class Secret(val clientSecret: String? = null)
}
open class ContactsResponse(val returnCode: Int = 0, val response: List<ContactItem>? = null)
open class Ticket
open class ReceiptList
/**
 * returnCode and response are var, so they can be set after construction.
 */
open class BookStatus(var returnCode: Int = 0, var response: Book? = null)
/** response: the card may be used (returnCode 200: the check ran). */
open class UnionCheckResponse(val returnCode: Int = 0, val response: Boolean = false)
/**
 * liked is a nullable Boolean: null, true and false are three separate states.
 */
open class DriverInfo(
    val plateNumber: String? = null, val liked: Boolean? = null, val firstName: String? = null, val lastName: String? = null,
    val avatar: String? = null, val phone: String? = null, val vhcId: String? = null, val companyName: String? = null,
    val evpNumber: String? = null, val evpExpiryDate: String? = null
)
/** The translator's answer: returnCode 200 with the translation, else no translation. */
open class TranslationResponse(val returnCode: Int = 0, val response: TranslatedMessage? = null)
/** The card the server keeps for a token request: localToken names it from then on. */
open class CreditToken(val localToken: String? = null, val cardMask: String? = null, val cardType: String? = null, val defaultCard: Boolean = false)
/**
 * The ticket's booking as a BookingAddress, the same class ReceiptDao stores.
 */
open class TicketDetailResponse(val returnCode: Int = 0, val response: BookingAddress? = null)
open class DeleteCardsResponse
open class MenuResponse(var data: MenuData? = null)
open class TrackingResponse
/**
 * A quote for the trip being planned (geoLocations): response is the part the option screens read;
 * airportIcao names the airport the trip starts or ends at, if any.
 */
open class QuoteData(val response: QuoteDetails? = null, val airportIcao: String? = null) {
    /**
     * Subclasses the top-level QuoteDetails and passes every argument up; inside QuoteData the
     * plain name means this nested class, so the package-qualified name is needed.
     */
    open class QuoteDetails(currency: CurrencyInfo? = null, flightInfo: FlightInfoSettings? = null, flatRate: FlatRate? = null,
                            regular: Boolean = false, packageRates: java.util.ArrayList<RatePackage>? = null) :
        unnamed.QuoteDetails(currency, flightInfo, flatRate, regular, packageRates)

    /** Whether the fleet asks for the flight on trips from (fromAirport) or to (toAirport) the airport. */
    open class FlightInfoSettings(private val fromAirport: Boolean = false, private val toAirport: Boolean = false) {
        /**
         * The fields are private and get hand-written getters, which cannot clash because private
         * properties get none.
         */
        fun getFromAirport(): Boolean = fromAirport
        fun getToAirport(): Boolean = toAirport
    }
}
open class SettingResponse
/**
 * Inherits WalletResponse's returnCode and response, so getReturnCode works on it too.
 */
open class CouponList : WalletResponse()
/** The quote's rates (RateFragment's name for QuoteData.QuoteDetails). */
open class QuoteDetails(
    private val currency: CurrencyInfo? = null, private val flightInfo: QuoteData.FlightInfoSettings? = null,
    private val flatRate: FlatRate? = null, private val regular: Boolean = false,
    private val packageRates: java.util.ArrayList<RatePackage>? = null
) {
    /**
     * All five fields are private and read only through these getters; packageRates may be null.
     */
    fun getCurrency(): CurrencyInfo? = currency
    fun getFlightInfo(): QuoteData.FlightInfoSettings? = flightInfo
    fun getFlatRate(): FlatRate? = flatRate
    fun getRegular(): Boolean = regular
    fun getPackageRates(): java.util.ArrayList<RatePackage>? = packageRates

    /**
     * flat and roundTrip default to false and are read by isFlat and isRoundTrip.
     */
    open class FlatRate(private val flat: Boolean = false, private val roundTrip: Boolean = false) {
        fun isFlat(): Boolean = flat
        fun isRoundTrip(): Boolean = roundTrip
    }
}

/** The flights of airlineFlightSchedules that match the typed number. */
open class FlightResponse(val info: List<FlightInfo>? = null) {
    /**
     * Serializable, unlike FlightResponse; only scheduledTime and airline are public properties,
     * and the rest go through getters.
     */
    open class FlightInfo(
        private val iataShow: String? = null, private val origin: String? = null, private val originIata: String? = null,
        private val destination: String? = null, private val destinationIata: String? = null,
        val scheduledTime: String? = null, val airline: String? = null
    ) : java.io.Serializable {
        fun getIataShow(): String? = iataShow
        fun getOrigin(): String? = origin
        fun getOriginIata(): String? = originIata
        fun getDestination(): String? = destination
        fun getDestinationIata(): String? = destinationIata
    }
}
/** A transport booking's edit: code true and the booking as it is now. */
open class BookInfoResponse(val code: Boolean? = null, val info: Book? = null)
/**
 * Uses the CorporateInfo class that TravelerInfo also holds.
 */
open class BookingInfo(val _id: String? = null, val companyInfo: CorporateInfo? = null)
open class NoteEvent(val bookId: String? = null, val note: String? = null)
/** The phone check/link answer: the phone as the server keeps it. */
open class PaymentResponse(val phone: String? = null)
/**
 * The rider's unpaid bookings (get_outstanding_ticket): response.listBooking, each in its currency; mCurrency and
 * mZoneId are the currency and zone they were asked for.
 */
open class PaymentPendingModels(var returnCode: Int = 0, var response: Outstanding? = null) : java.io.Serializable {
    /**
     * hasOutstanding is true when any booking here has a null currencyISO or the asked one: [USD,
     * null] asked for EUR is true, [USD] alone is false, and a null response or list is false.
     */
    class Outstanding(var listBooking: List<PendingPayments.PendingPaymentItem>? = null, var mCurrency: String? = null,
                      var mZoneId: String? = null) : java.io.Serializable

    /** True when some unpaid booking is in this currency (or names none). */
    fun hasOutstanding(user: User?, currency: String): Boolean =
        response?.listBooking?.any { it.currencyISO == null || it.currencyISO == currency } == true
}
open class ShareReferral
open class FeeResponse
open class RatingResponse(val returnCode: Int = 0)
open class Receipt(var completed: Int? = null)
/**
 * Another name for ReferralDetails, which declares no fields.
 */
typealias ReferralEditedResponse = ReferralDetails
/**
 * Only a holder for the nested settings class.
 */
object SettingModels {
    /**
     * Adds nothing to ConfigModels.Setting; it exists as its own type.
     */
    open class FaceMaskSetting : ConfigModels.Setting()
}

/** One unpaid booking of the outstanding list. */
object PendingPayments {
    /**
     * Every field is nullable; pendingAmount is a Double? that may be absent.
     */
    class PendingPaymentItem(val bookId: String? = null, val completedTime: String? = null, val timeZoneDestination: String? = null,
                             val pendingAmount: Double? = null, val paymentStatus: String? = null,
                             val currencyISO: String? = null) : java.io.Serializable
}

