/*
 * Declares the backend's HTTP calls as Retrofit suspend functions. Each takes the full address
 * through @Url, which replaces the base URL Retrofit was built with. Arguments go out as query
 * parameters, as a map that the converter writes as the body, or as multipart parts. A reply
 * outside 2xx makes the call throw Retrofit's HttpException, which ApiException.from can turn into
 * an ApiException. MenuApi does the same for the menu service and mostly returns untyped maps for
 * callers to read.
 */
package unnamed

import com.google.gson.JsonElement
import java.util.HashMap
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

typealias ApiParams = HashMap<String, @JvmSuppressWildcards Any>

/** The backend's HTTP API. Every call takes the full URL (RemoteDataSource joins the stored base and the path). */
interface ApiService {
    // Sends only the address, with no query parameter and no body.
    @GET suspend fun getRemoteConfig(@Url url: String): DomainConfig?
    @POST suspend fun getFleetInfo(@Url url: String, @Body queries: ApiParams): FleetInfoResponse
    // @Query appends fleetId to the address; Retrofit URL-encodes the value.
    @GET suspend fun sendLogLevel(@Url url: String, @Query("fleetId") fleetId: String): LevelConfig
    // The result is untyped, so the caller must inspect or cast whatever the converter returns.
    @POST suspend fun getOAuthToken(@Url url: String, @Body queries: ApiParams): Any?

    @GET suspend fun getGeoLocations(@Url url: String, @QueryMap queries: ApiParams): QuoteData
    // number and tripType are query parameters, and the Int is written in decimal.
    @GET suspend fun getRouteDetail(@Url url: String, @Query("number") number: Int, @Query("tripType") tripType: String): Ticket
    @GET suspend fun getRoutePricing(@Url url: String, @Query("fromId") fromId: String, @Query("toId") toId: String): Ticket
    // A POST whose data all travels in the query string, so Retrofit sends an empty body.
    @POST suspend fun translate(@Url url: String, @Query("to") to: String, @Query("input") input: String, @Query("fleetId") fleetId: String, @Query("userId") userId: String): TranslationResponse
    @GET suspend fun getReferralHistoryNew(@Url url: String, @QueryMap queries: ApiParams): ReferralHistoryResponse
    @POST suspend fun unlinkToSocial(@Url url: String, @Body queries: ApiParams): SocialLinkResponse
    @GET suspend fun getAboutSetting(@Url url: String, @QueryMap queries: ApiParams): AboutContentResponse
    @POST suspend fun editReferralCode(@Url url: String, @Body queries: ApiParams): EditReferralResponse
    @POST suspend fun editPlace(@Url url: String, @Body queries: ApiParams): EditPlaceResponse
    @GET suspend fun getPointList(@Url url: String): PointListResponse
    @POST suspend fun trackNotify(@Url url: String, @Body queries: ApiParams): Any?
    @POST suspend fun updateContact(@Url url: String, @Body queries: ApiParams): Any?

    @GET suspend fun getBanners(@Url url: String, @QueryMap queries: ApiParams): List<Banner>?
    @POST suspend fun checkBonusTopUp(@Url url: String, @Body queries: ApiParams): BonusTopUp?
    @POST suspend fun getShortLink(@Url url: String, @Body queries: ApiParams): ShortLink?
    @Multipart @POST suspend fun uploadFile(@Url url: String, @Part file: MultipartBody.Part, @Part("data") data: RequestBody): List<String>
    @GET suspend fun getTicket(@Url url: String, @QueryMap queries: ApiParams): TicketDetailResponse
    // Returns the raw JSON tree for the caller to read.
    @GET suspend fun getPriceInfo(@Url url: String, @QueryMap queries: ApiParams): JsonElement
    @POST suspend fun updateEditedCode(@Url url: String, @Body queries: ApiParams): ReferralEditedResponse?
    @POST suspend fun getEtaFare(@Url url: String, @Body queries: ApiParams): EtaResponse?
    @Multipart @POST suspend fun uploadDocument(@Url url: String, @Part file: MultipartBody.Part, @Part("data") data: RequestBody): DocumentUploadResponse
    @POST suspend fun getClientSecret(@Url url: String, @Body queries: ApiParams): ClientSecretResponse
    @GET suspend fun getTransactionHistory(@Url url: String, @QueryMap queries: ApiParams): TransactionHistory
    @GET suspend fun getTravelerInfo(@Url url: String): TravelerInfo?

    @GET suspend fun getValueDefault(@Url url: String, @Query("fleetId") fleetId: String): SettingResponse
    @POST suspend fun updateTipBook(@Url url: String, @Body queries: ApiParams): EtaResult
    @GET suspend fun getContacts(@Url url: String): ContactsResponse
    @GET suspend fun getWalletInfo(@Url url: String, @QueryMap queries: ApiParams): CouponList
    @POST suspend fun updateTips(@Url url: String, @Body queries: ApiParams): Any
    // type and platform travel as query parameters, and the result is untyped.
    @GET suspend fun getSocialMedia(@Url url: String, @Query("type") type: String, @Query("platform") platform: String): Any
    @POST suspend fun linkSocial(@Url url: String, @Body queries: ApiParams): SocialLinkResponse
    // The named part here is "description". Parts go out in parameter order, so the file comes
    // first.
    @Multipart @POST suspend fun uploadDeliveryFile(@Url url: String, @Part part: MultipartBody.Part, @Part("description") description: RequestBody): List<String>
    @GET suspend fun getContentShareReferral(@Url url: String, @Query("fleetId") fleetId: String, @Query("promo") promo: String, @Query("code") code: String, @Query("role") role: String, @Query("amount") amount: String): ShareReferral
    // Same kinds of parts as uploadDeliveryFile but in the opposite order: description first, then
    // the file.
    @Multipart @POST suspend fun uploadImageChat(@Url url: String, @Part("description") description: RequestBody, @Part part: MultipartBody.Part): List<String>
    // Sends bookId as the single query parameter; the reply is read as a list of messages.
    @GET suspend fun loadLogChat(@Url url: String, @Query("bookId") bookId: String): List<@JvmSuppressWildcards Message>
    @POST suspend fun verifyPhone(@Url url: String, @Body queries: ApiParams): PaymentResponse
    @POST suspend fun getETA(@Url url: String, @Body queries: ApiParams): BookEtaResponse
    @POST suspend fun getETADelivery(@Url url: String, @Body queries: ApiParams): EtaResponse

    @GET suspend fun getFaceMaskSetting(@Url url: String, @QueryMap queries: ApiParams): SettingModels.FaceMaskSetting
    // appName and platform both travel as query parameters, not in a body.
    @GET suspend fun getPaxGroupByAppName(@Url url: String, @Query("appName") appName: String, @Query("platform") platform: String): List<PaxGroup>
    @GET suspend fun getOtherApps(@Url url: String, @QueryMap queries: ApiParams): Any
    @POST suspend fun payOutstanding(@Url url: String, @Body queries: ApiParams): PayOutstandingResponse
    @POST suspend fun updateLanguage(@Url url: String, @Body queries: ApiParams): Any
    @GET suspend fun getInboxContent(@Url url: String): InboxDetail
    @POST suspend fun rate(@Url url: String, @Body queries: ApiParams): RatingResponse
    @GET suspend fun getInboxNotification(@Url url: String, @QueryMap queries: ApiParams): InboxUnreadResponse
    // geo is a single String query parameter; building the coordinate text is up to the caller.
    @GET suspend fun getZoneByGeo(@Url url: String, @Query("geo") geo: String): IntercityZone
    @POST suspend fun redeemPoints(@Url url: String, @Body queries: ApiParams): PromoResponse
    // data goes in the query string, URL-encoded.
    @GET suspend fun trackUrl(@Url url: String, @Query("data") data: String): TrackUrlResponse

    // Pages by the limit and page query parameters; getListIntercity and getDeliveryBookings take
    // the same pair.
    @GET suspend fun getListBookings(@Url url: String, @Query("limit") limit: Int, @Query("page") page: Int): List<Book>
    @POST suspend fun registerTraveler(@Url url: String, @Body queries: ApiParams): TravelerInfo
    @POST suspend fun removeCorporateInfo(@Url url: String, @Body queries: ApiParams): ApiResult<Void>
    @POST suspend fun checkCompanyAvailable(@Url url: String, @Body queries: ApiParams): BookingInfo
    @GET suspend fun getListInbox(@Url url: String, @QueryMap queries: ApiParams): InboxResponse
    @GET suspend fun getListIntercity(@Url url: String, @Query("limit") limit: Int, @Query("page") page: Int): List<Book>
    @GET suspend fun getListIntercityHistory(@Url url: String, @QueryMap queries: ApiParams): ReceiptList
    @POST suspend fun addContact(@Url url: String, @Body queries: ApiParams): Any
    @POST suspend fun removeContact(@Url url: String, @Body queries: ApiParams): Any
    @POST suspend fun addPlace(@Url url: String, @Body queries: ApiParams): ResultWrapper
    @POST suspend fun removePlace(@Url url: String, @Body queries: ApiParams): Any

    @GET suspend fun getTicketListAlt(@Url url: String, @QueryMap queries: ApiParams): ReceiptList
    @GET suspend fun getOutstandingTickets(@Url url: String, @QueryMap queries: ApiParams): PaymentPendingModels
    @GET suspend fun getTicketList(@Url url: String, @QueryMap queries: ApiParams): ReceiptList
    @GET suspend fun getDeliveryBookings(@Url url: String, @Query("limit") limit: Int, @Query("page") page: Int): List<Book>
    // keyword is the only query parameter.
    @GET suspend fun searchPromotion(@Url url: String, @Query("keyword") keyword: String): List<Address>
    @GET suspend fun searchIntercityRoutes(@Url url: String, @Query("fromLocation") fromLocation: String, @Query("toLocation") toLocation: String): List<RouteItem>
    @GET suspend fun getBookInfo(@Url url: String, @QueryMap queries: ApiParams): BookStatus
    @POST suspend fun sendEmergencySms(@Url url: String, @Body queries: ApiParams): Any

    @POST suspend fun checkReferralCode(@Url url: String, @Body queries: ApiParams): ReferralInfo
    @POST suspend fun checkUnionpayCard(@Url url: String, @Body queries: ApiParams): UnionCheckResponse
    @POST suspend fun skipRate(@Url url: String, @Body queries: ApiParams): ApiResult<Void>
    // A POST with no body parameter, so Retrofit sends an empty request body.
    @POST suspend fun skipReferral(@Url url: String): ReferralInfo
    @GET suspend fun getNumberOfCompletedBookings(@Url url: String): Receipt
    @GET suspend fun getPlaces(@Url url: String, @QueryMap queries: ApiParams): PlacesResponse
    // page and size choose the slice, and type is sent alongside as a third query parameter.
    @GET suspend fun getPointHistory(@Url url: String, @Query("page") page: Int, @Query("size") size: Int, @Query("type") type: String): PointHistory
    @POST suspend fun topup(@Url url: String, @Body queries: ApiParams): TopupResponse
    @GET suspend fun getPointInfo(@Url url: String): PointInfo
    @GET suspend fun getFeeDetail(@Url url: String, @Query("id") id: String): FeeResponse
}

/** The menu service (menus, merchants, home components). */
interface MenuApi {
    /**
     * The result is untyped, returned in whatever generic form the converter produces.
     */
    @GET suspend fun getAttributes(@Url url: String, @QueryMap queries: ApiParams): Any?
    @GET suspend fun getHomeComponent(@Url url: String, @Query("currencyISO") currencyISO: String): HashMap<String, Any>
    @GET suspend fun getHomeMerchants(@Url url: String, @QueryMap queries: ApiParams): HashMap<String, Any>
    /**
     * The Kotlin parameter is named currency, but it goes out under the query name currencyISO.
     */
    @GET suspend fun getMenu(@Url url: String, @Query("currencyISO") currency: String): MenuResponse
    @GET suspend fun getMenuDetail(@Url url: String, @QueryMap queries: ApiParams): MenuDetail
    @GET suspend fun getMenuFeed(@Url url: String, @Query("currencyISO") currencyISO: String): HashMap<String, Any>
    @GET suspend fun getMerchantDetail(@Url url: String, @Query("currencyISO") currencyISO: String): Any
    @GET suspend fun getMerchants(@Url url: String, @QueryMap queries: ApiParams): Any
}
