/*
 * Turns app-level calls into network requests over two channels: HTTP service interfaces and a
 * JSON socket requester. HTTP methods build a full URL from a base that is read from storage on
 * each call. That base is the primary, menu or report server, the remote-config host, or a server
 * the caller passes in. Most of these calls run through retryIO: on an "invalid_request" error it
 * starts refreshToken, waits two seconds and tries once more. refreshToken in turn calls
 * fetchOAuthToken, which fills the grant fields from the stored user, posts to the primary server
 * without retryIO and has the result stored. Socket methods pass an event name and a JSONObject
 * payload to the requester and return the parsed type; initServer sets that requester up once, and
 * later initServer calls do nothing.
 */
package unnamed

import android.location.Location
import com.facebook.AccessToken
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import java.util.HashMap
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.HttpException
import org.json.JSONException
import org.json.JSONObject

/**
 * One shared instance. Each HTTP call joins the stored base with a path that starts with "/", so a
 * base ending in "/" gives a URL with "//". The base is read again on every call, so a changed
 * stored value applies to the next request.
 *
 * HTTP calls take a full URL built from primaryUrl, menuUrl or reportUrl, and most are
 * wrapped in retryIO. Socket calls go through apiSocket and are keyed by an event name string.
 */
// Remote calls for token refresh, bookings, corporate travelers, contacts, places, inbox,
// cards, promotions, rating reminders and dispatch retries.
@Singleton
class RemoteDataSource @Inject constructor(
    private val appApi: ApiService,
    private val menuApi: MenuApi,
    private val gson: Gson,
    private val socket: JsonRequester,
    private val dbSource: AppDataStore
) {
    /**
     * The job lives in the companion, so there is one value for the whole process no matter how
     * many instances exist, and refreshToken reads it to skip starting a refresh while the
     * previous one is still active.
     */
    companion object {
        // Job of the running token refresh, if any
        private var refreshJob: Job? = null
    }

    // Other names of the two services: apiService is appApi; apiClient and apiSocket are the socket.
    private val apiService get() = appApi
    /**
     * apiClient and apiSocket are both plain getters for the same injected requester, so a call
     * through either name sees the same initialization, connection state and session as the other.
     */
    private val apiClient get() = socket
    private val apiSocket get() = socket

    // --- Helper Methods to get URLs from DB ---
    private val primaryUrl: String get() {
        // Nothing is cached: every access asks the store again. In methods that build the URL
        // inside the retryIO block, such as getBanners, the second attempt reads the base afresh.
        // Methods that build it into a local first, such as getAttributes or getRouteDetail, reuse
        // the first value on retry.
        return dbSource.getServerUrl()
    }

    private val menuUrl: String get() {
        // The menu and report bases come from FleetDao over the store's database rather than from
        // the server-url setting, so they can differ from primaryUrl and change on their own.
        return FleetDao.getMenuServer(dbSource.getDatabase())
    }

    private val reportUrl: String get() {
        return FleetDao.getReportServer(dbSource.getDatabase())
    }

    // The remote-config host; the "configServer" setting (preferences) points it at another backend.
    private val configServer: String get() = dbSource.prefs.getString("configServer", null) ?: "https://static-config.example"

    // --- Requests sent over the socket as named events with a JSON payload ---

    suspend fun updateCreditToken(jsonObject: JSONObject): CreditToken {
        // Socket calls like this one are not wrapped in retryIO, so whatever the requester throws
        // reaches the caller directly and no token refresh is started.
        return socket.request("updateCreditToken", jsonObject, CreditToken::class.java)
    }

    suspend fun updateDestinationPsg(jsonObject: JSONObject): UpdateDestinationResponse {
        return socket.request("updateDestinationPsg", jsonObject, UpdateDestinationResponse::class.java)
    }

    suspend fun getSosPhoneNumber(jsonObject: JSONObject): SosPhoneResponse {
        return socket.request("getSOSPhoneNumber", jsonObject, SosPhoneResponse::class.java)
    }

    suspend fun getGeoLocations(queries: HashMap<String, Any>): QuoteData {
        // Sent once without retryIO, so an "invalid_request" error goes straight to the caller
        // with no refresh and no second attempt.
        val url = "${primaryUrl}/api/v2/distance/geoLocations"
        return appApi.getGeoLocations(url, queries)
    }

    suspend fun getAttributes(queries: HashMap<String, Any>): Any? {
        // The URL is fixed before retryIO runs, so a retry goes to the same menu base even if the
        // stored value changed during the two-second wait.
        val url = "${menuUrl}/attribute"
        return retryIO { menuApi.getAttributes(url, queries) }
    }

    suspend fun updateDeviceToken(jsonObject: JSONObject): Any? {
        return socket.request("updateDeviceToken", jsonObject, Any::class.java)
    }

    suspend fun getAirlineFlightSchedules(jsonObject: JSONObject): FlightResponse {
        return socket.request("airlineFlightSchedules", jsonObject, FlightResponse::class.java)
    }

    suspend fun getRouteDetail(id: String, number: Int, tripType: String): Ticket {
        // The route id goes into the path, while number and tripType are handed to the service
        // method as separate arguments rather than being joined into the URL here.
        val url = "${primaryUrl}/api/v3/intercity/routes/$id"
        return retryIO { appApi.getRouteDetail(url, number, tripType) }
    }

    suspend fun getRoutePricing(fromId: String, toId: String): Ticket {
        val url = "${primaryUrl}/api/v3/intercity/route-pricing"
        return retryIO { appApi.getRoutePricing(url, fromId, toId) }
    }



    // The translate URL is passed in whole, not built from the base URL.
    suspend fun translate(to: String, input: String, translateURL: String, fleetId: String, userId: String): TranslationResponse {
        return retryIO {
            appApi.translate(translateURL, to, input, fleetId, userId)
        }
    }

    suspend fun changePaymentMethod(payload: JSONObject): ApiResult<Void> {
        // The anonymous TypeToken subclass keeps the generic argument of ApiResult<Void> at
        // runtime, which a plain class literal cannot express, so the requester can parse the full
        // parameterized type.
        return socket.request("change_payment_method", payload, object : TypeToken<ApiResult<Void>>() {}.type)
    }

    suspend fun getReferralHistory(queries: HashMap<String, Any>): ReferralHistoryResponse {
        // Served by the report service, not the primary base URL
        val baseUrl = "${reportUrl}/api/v1/report/app-referral-history"
        return retryIO { appApi.getReferralHistoryNew(baseUrl, queries) }
    }


    suspend fun unlinkSocial(queries: HashMap<String, Any>): SocialLinkResponse {
        val baseUrl = "${primaryUrl}/api/v3/profile/unlink_social"
        return retryIO { appApi.unlinkToSocial(baseUrl, queries) }
    }


    suspend fun getAboutContent(queries: HashMap<String, Any>): AboutContentResponse {
        val baseUrl = "${primaryUrl}/api/v3/about/get_content"
        return retryIO { appApi.getAboutSetting(baseUrl, queries) }
    }
    suspend fun editReferralCode(queries: HashMap<String, Any>): EditReferralResponse {
        val baseUrl = "${primaryUrl}/api/v3/referral/edit_code"
        return retryIO { appApi.editReferralCode(baseUrl, queries) }
    }

    suspend fun editPlace(queries: HashMap<String, Any>): EditPlaceResponse {
        val baseUrl = "${primaryUrl}/api/v3/favourite/edit_place"
        return retryIO { appApi.editPlace(baseUrl, queries) }
    }

    suspend fun getPointList(): PointListResponse {
        // Takes no query parameters; only the URL is sent, with retryIO around it.
        val baseUrl = "${primaryUrl}/api/points/check_redeem"
        return retryIO { appApi.getPointList(baseUrl) }
    }

    suspend fun trackNotify(queries: HashMap<String, Any>): Any? {
        val baseUrl = "${primaryUrl}/api/notification_tracking"
        return retryIO { appApi.trackNotify(baseUrl, queries) }
    }

    suspend fun updateContact(queries: HashMap<String, Any>): Any? {
        val baseUrl = "${primaryUrl}/api/v3/emergency/update_contact"
        return retryIO { appApi.updateContact(baseUrl, queries) }
    }


    suspend fun getBanners(queries: HashMap<String, Any>) : List<Banner>? {
        // The URL string is built inside the lambda, so retryIO's second attempt reads primaryUrl
        // again.
        return retryIO { apiService.getBanners("$primaryUrl/api/v3/setting/get_banner_ads", queries) }
    }



    /**
     * No request is made; the value comes straight from the store's getNickname.
     */
    fun getSessionToken(): String {
        return dbSource.getNickname()
    }

    suspend fun updateExtraDestinationPsg(body: JSONObject): ExtraDestinationResponse? {
        return apiSocket.request("updateExtraDestinationPsg", body, ExtraDestinationResponse::class.java)
    }

    /** A transport booking's note, pickup, destination or services (those given) changed. */
    suspend fun updateIntercityBooking(body: JSONObject): BookInfoResponse =
        apiSocket.request("updateIntercityBooking", body, BookInfoResponse::class.java)

    suspend fun checkBonusTopUp(queries: HashMap<String, Any>) : BonusTopUp? {
        return retryIO { apiService.checkBonusTopUp("$primaryUrl/api/v3/check_bonus_top_up", queries) }
    }

    suspend fun getShortLinkShare(queries: HashMap<String, Any>) : ShortLink? {
        return retryIO { apiService.getShortLink("$primaryUrl/api/v3/deeplink", queries) }
    }

    suspend fun uploadSuperHelperDocument(file1: MultipartBody.Part, partData: RequestBody) : List<String> {
        // Multipart uploads here and in uploadUserDocument and uploadDeliveryFile are sent once
        // without retryIO; uploadImageChat is the only upload that goes through it.
        return apiService.uploadFile("$primaryUrl/api/v3/super-helper/upload", file1, partData)
    }
    suspend fun getCancelAmount(body: JSONObject): CancelAmount? {
        return apiSocket.request("getCancelAmount", body, CancelAmount::class.java)
    }

    suspend fun getTicketDetailFromServer(queries: HashMap<String, Any>) : TicketDetailResponse {
        return retryIO { apiService.getTicket("$primaryUrl/api/v3/payment/get_ticket", queries) }
    }

    suspend fun editPaxBooking(body: JSONObject): BookInfoResponse? {
        return apiSocket.request("paxEditBooking", body, BookInfoResponse::class.java)
    }

    suspend fun getCarPrice(queries: HashMap<String, Any>): JsonElement {
        return retryIO { apiService.getPriceInfo("${primaryUrl}/api/v3/car_type/price_info", queries) }
    }

    suspend fun fetchOAuthToken(map: HashMap<String, Any>) : Any?  {
        // The caller's map is filled in place. When the store has no user info, the run block is
        // skipped and the map is posted exactly as passed in, with no grant or client fields
        // added.
        dbSource.getUserInfo()?.run {
            // Facebook users get a social_token grant. A missing social id or a missing current
            // Facebook access token becomes an empty string, so the keys are still sent.
            if (provider == User.Provider.FaceBook.value) {
                map["grant_type"] = "social_token"
                map["social_provider"] = User.Provider.FaceBook.value
                map["social_id"] = socialUserId ?: ""
                map["social_token"] = AccessToken.getCurrentAccessToken()?.token ?: ""
            } else {
                // Every other provider uses a device_token grant built from imei, with an empty
                // string when imei is null.
                map["grant_type"] = "device_token"
                map["device_token"] = this.imei ?: ""
                if (phoneFormat != null) {
                    // The phone goes in as a nested map with number and country. When phoneFormat
                    // is null, no phone key is added at all.
                    var hashMapOf = hashMapOf<String, Any>()
                    hashMapOf["number"] = phoneFormat!!.number
                    hashMapOf["country"] = phoneFormat!!.country
                    map["phone"] = hashMapOf
                }
            }
            // The client id is derived from the user's fleetId, and the same value is used below
            // to derive the fallback secret.
            var clientId = QueryBuilder.clientId(fleetId)
            val setting = dbSource.getDeviceSettings()

            // Use the stored secret when present, otherwise derive one from the client id
            var clientSecret = setting[1]
            // isNullOrEmpty means an empty stored entry also falls back to the derived secret, not
            // only a missing one.
            if(clientSecret.isNullOrEmpty()) clientSecret = QueryBuilder.clientSecret(clientId)
            map["client_id"] = clientId
            map["client_secret"] = clientSecret
        }
        // This call deliberately bypasses retryIO. Because retryIO's refresh path itself ends up
        // here, a failure is thrown to the caller instead of starting yet another refresh.
        return apiService.getOAuthToken(primaryUrl + "/oauth/app/token", map)
    }

    suspend fun updateKeyReferralEdited(queries: HashMap<String, Any>, server : String) : ReferralEditedResponse? {
        // The host is the caller's server argument, not primaryUrl, so this can reach a different
        // backend than the other referral calls.
        return retryIO { apiService.updateEditedCode("${server}/api/v3/referral/edited_code", queries) }
    }


    suspend fun getChangeDesEta(queries: HashMap<String, Any>) : EtaResponse? {
        // Uses the booking-aware ETA path, unlike getETA, which asks for fares across several car
        // types.
        return retryIO { apiService.getEtaFare("$primaryUrl/api/v3/eta/eta_fare_with_booking", queries) }
    }

    suspend fun getTrackingDrv(body: JSONObject) : TrackingResponse? {
        // Uses the requester's requestGet variant, whereas most other socket calls use request.
        return apiSocket.requestGet("getTrackingDrv", body, TrackingResponse::class.java)
    }

    suspend fun uploadUserDocument(file1: MultipartBody.Part, partData: RequestBody) : DocumentUploadResponse {
        return apiService.uploadDocument("$primaryUrl/api/v3/user/upload_document", file1, partData)
    }

    suspend fun getClientSecret(queries: HashMap<String, Any>): ClientSecretResponse {
        return retryIO { apiService.getClientSecret("${primaryUrl}/api/v3/payment/get_client_secret", queries) }
    }

    suspend fun getTransactionHistory(queries: HashMap<String, Any>) : TransactionHistory {
        return retryIO { apiService.getTransactionHistory("$reportUrl/api/v1/report/pax-transaction-history", queries) }
    }

    suspend fun editNoteBooking(body: JSONObject) : NoteEvent? {
        return apiSocket.request("editNoteBooking", body, NoteEvent::class.java)
    }

    suspend fun getConfigRemote(appId: String) : DomainConfig? {
        // The appId becomes the file name under /static/, so an appId of "abc" fetches
        // configServer + "/static/abc.json".
        return retryIO { apiService.getRemoteConfig("$configServer/static/${appId}.json") }
    }

    suspend fun getTravelerInfo() : TravelerInfo? {
        return retryIO { apiService.getTravelerInfo("${primaryUrl}/api/v3/corporate/traveler")}
    }

    fun isSocketConnecting(): Boolean {
        // True only for the CONNECTING state; a connected socket and every other state return
        // false.
        return apiSocket.getState() == JsonRequester.ConnectionState.CONNECTING
    }



    suspend fun editProfile(body: JSONObject): ProfileResponse? {
        return apiSocket.request("editProfile", body, ProfileResponse::class.java)
    }


    /**
     * Answered by the requester's own state; no request is sent.
     */
    fun isAuthenticated(): Boolean = apiSocket.isAuthenticated()


    suspend fun referUser(body: JSONObject): ReferUserResponse? {
        // initServer runs first so that the token request goes to primaryUrl.
        initServer(primaryUrl)
        // initServer returns at once if the requester is already initialized, and in that case the
        // server set earlier stays in use.
        return apiSocket.requestWithToken("refer_user", body, ReferUserResponse::class.java)
    }

    suspend fun updateShareLocation(body: JSONObject): ShareLocationResponse? {
        return apiSocket.request("updateShareLocation", body, ShareLocationResponse::class.java)
    }




    suspend fun getValueDefault(fleetID: String) = retryIO {
        // The return type is inferred from the service method through retryIO, so it changes
        // whenever the service signature changes.
        apiService.getValueDefault(this.primaryUrl + "/api/setting/default_value_topup", fleetID)
    }

    suspend fun updateTipBook(queries: HashMap<String, @JvmSuppressWildcards Any>) = retryIO {
        apiService.updateTipBook(this.primaryUrl + "/api/v3/booking/update_tip", queries)
    }
    
    suspend fun getContacts() = retryIO { apiService.getContacts(this.primaryUrl + "/api/v3/emergency/get_contacts") }

    suspend fun getWalletInfo(queries: HashMap<String, @JvmSuppressWildcards Any>) = retryIO {
        apiService.getWalletInfo(this.primaryUrl + "/api/v3/get_pax_wallet", queries)
    }
    suspend fun updateTipToServer(queries: HashMap<String, @JvmSuppressWildcards Any>) = retryIO {
        apiService.updateTips(this.primaryUrl + "/api/v3/user/update_tips", queries)
    }

    /**
     * Sent once without retryIO, with the platform fixed to "android".
     */
    suspend fun getSocialMedia(type: String) = apiService.getSocialMedia(
        this.primaryUrl + "/api/setting/socialmedia",
        type,
        "android"
    )

    suspend fun linkToSocial(queries: HashMap<String, @JvmSuppressWildcards Any>) = retryIO {
        apiService.linkSocial(this.primaryUrl + "/api/v3/profile/link_social", queries)
    }

    suspend fun uploadDeliveryFile(part: MultipartBody.Part, description: RequestBody) = apiService.uploadDeliveryFile(this.primaryUrl + "/api/v3/delivery/upload", part, description)

    suspend fun getContentShareReferral(
        fleetId: String,
        promo: String,
        amount: String,
        code: String,
        server: String
    ) = retryIO {
        // Arguments go to the service in the order fleetId, promo, code, role, amount, and the
        // role is fixed to "passenger". The host comes from the server parameter.
        apiService.getContentShareReferral(
            server + "/api/setting/referral_social",
            fleetId,
            promo,
            code,
            "passenger",
            amount
        )
    }

    suspend fun listPromos(): PromoListResponse {
        // An empty JSON object is sent as the payload; the event takes no filters from this
        // method.
        val emptyParams = JSONObject()
        val response = apiClient.request(
            operation = "listPromos",
            data = emptyParams,
            clazz = PromoListResponse::class.java
        )
        return response
    }

    suspend fun uploadImageChat(part: MultipartBody.Part, description: RequestBody) = retryIO {
        // The service receives the description before the file part, which is the reverse of this
        // method's own parameter order.
        apiService.uploadImageChat(this.primaryUrl + "/api/v3/chat/upload", description, part)
    }

    suspend fun getDriverInfo(params: JSONObject): DriverInfo {
        val response = apiClient.request(
            operation = "drvInfo",
            data = params,
            clazz = DriverInfo::class.java
        )
        return response
    }

    suspend fun loadMessage(bookId: String) = retryIO {
        // Only the booking id is passed; the chat log is fetched from the primary server with
        // retryIO.
        apiService.loadLogChat(this.primaryUrl + "/api/v3/logchat", bookId)
    }
    // true verifies the phone number, false links it to the profile
    suspend fun verifyPhoneNumber(queries: HashMap<String, @JvmSuppressWildcards Any>, isVerified: Boolean) =
        if (isVerified) retryIO { apiService.verifyPhone(this.primaryUrl + "/api/v3/profile/verify_phone", queries) }
        else retryIO { apiService.verifyPhone(this.primaryUrl + "/api/v3/profile/link_phone", queries) }

    
    suspend fun getETA(queries: HashMap<String, @JvmSuppressWildcards Any>) = retryIO {
        // Multi-car-type ETA and fare; getETADelivery below targets the delivery path instead.
        apiService.getETA(this.primaryUrl + "/api/v3/eta/eta_fare_multi_cartype", queries)
    }
    suspend fun sendLogLevel(param: String): LevelConfig {
        val endpointUrl    = "${primaryUrl}/api/log_level"
        // Sent once without retryIO, so any HTTP error reaches the caller unchanged.
        return apiService.sendLogLevel(endpointUrl,param)
    }
    
    suspend fun getETADelivery(queries: HashMap<String, @JvmSuppressWildcards Any>) = retryIO {
        apiService.getETADelivery(this.primaryUrl + "/api/v3/eta/delivery", queries)
    }


    // Fire-and-forget: the outcome is reported through the listener.
    fun login(queries: JSONObject, listener: RequestCallbacks.Listener) {
        // A new scope is created for each call and never kept, so this launch cannot be cancelled
        // from here and the method returns before login finishes.
        CoroutineScope(Dispatchers.IO).launch {
            apiClient.login(queries, listener)
        }
    }

    suspend fun getFaceMaskAuthSetting(queries: HashMap<String, Any>): SettingModels.FaceMaskSetting =
        retryIO {
            apiService.getFaceMaskSetting(
                "${primaryUrl}/api/v3/setting/facemask",
                queries
            )
        }

    suspend fun logout(queryData: JSONObject) =
        apiClient.request("logout", queryData, Any::class.java)

    suspend fun getFleetInfo(queryData: JSONObject): EditDestinationEvent =
        apiClient.query("getFleetInfo", queryData, EditDestinationEvent::class.java)

    suspend fun sendRequest(queryData: JSONObject): RequestResult =
        apiClient.request("rq", queryData, RequestResult::class.java)

    /**
     * The app name and platform are fixed, so every caller gets the same groups.
     */
    suspend fun getPaxGroups(): List<PaxGroup> =
        apiService.getPaxGroupByAppName(
            "$primaryUrl/api/setting/getPaxGroupByAppName",
            "coastcab_p",
            "android"
        )

    suspend fun getOtherApps(queries: HashMap<String, Any>): Any =
        retryIO { apiService.getOtherApps("${primaryUrl}/api/v3/setting/other_apps", queries) }

    suspend fun getHomeComponent(
        homeId: String,
        currencyISO: String
    ): HashMap<String, Any> =
        retryIO { menuApi.getHomeComponent("${menuUrl}/home/${homeId}", currencyISO) }

    suspend fun payOutStandingReceipt(queries: HashMap<String, Any>): PayOutstandingResponse =
        retryIO { apiService.payOutstanding("${primaryUrl}/api/v3/payment/pay_outstanding", queries) }

    suspend fun getHomeMerchants(queries: HashMap<String, Any>): HashMap<String, Any> =
        retryIO { menuApi.getHomeMerchants("${menuUrl}/merchant/home", queries) }

    suspend fun pushLanguage(queries: HashMap<String, Any>): Any =
        retryIO { apiService.updateLanguage("${primaryUrl}/api/v3/setting/update_language", queries) }

    suspend fun getInboxDetail(contentId: String): InboxDetail =
        retryIO { apiService.getInboxContent("${reportUrl}/api/v1/object/InboxContent/${contentId}") }

    suspend fun rating(queries: HashMap<String, Any>): RatingResponse =
        retryIO { apiService.rate("${primaryUrl}/api/v3/rating", queries) }

    suspend fun getInboxUnRead(queries: HashMap<String, Any>): InboxUnreadResponse =
        retryIO { apiService.getInboxNotification("${reportUrl}/api/v1/report/inbox-notification", queries) }

    suspend fun readInbox(queryData: JSONObject) =
        apiClient.query("readInbox", queryData, Any::class.java)

    suspend fun getIntercityZoneName(geo: String): IntercityZone =
        retryIO { apiService.getZoneByGeo("${primaryUrl}/api/v3/intercity/getzonebygeo", geo) }

    suspend fun redeemPoint(queries: HashMap<String, Any>): PromoResponse =
        retryIO { apiService.redeemPoints("${primaryUrl}/api/points/redeem", queries) }

    suspend fun trackUrl(queryData: String): TrackUrlResponse =
        apiService.trackUrl("$primaryUrl/api/v2/trackURL", queryData)



    suspend fun getListBookings(page: Int, limit: Int): List<@JvmSuppressWildcards Book> {
        // The service receives limit before page, while this method's own parameters are page then
        // limit; getListIntercity and getListOrderDelivery hand them over the same way.
        return retryIO { apiService.getListBookings(primaryUrl + "/api/v3/bookings", limit, page) }
    }

    suspend fun registerTraveler(queries: HashMap<String, Any>): TravelerInfo {
        return retryIO { apiService.registerTraveler(primaryUrl + "/api/v3/corporate/register_traveler", queries) }
    }

    suspend fun removeCorporateInfo(queries: HashMap<String, Any>): ApiResult<Void> {
        return retryIO { apiService.removeCorporateInfo(primaryUrl + "/api/v3/corporate/remove_traveler", queries) }
    }

    suspend fun checkCompanyAvailable(queries: HashMap<String, Any>): BookingInfo {
        // Unlike the other endpoints, this is tried only once without retryIO.
        return apiService.checkCompanyAvailable(primaryUrl + "/api/v3/corporate/check_company_available", queries)
    }

    suspend fun getListInbox(queries: HashMap<String, Any>): InboxResponse {
        return retryIO { apiService.getListInbox(reportUrl + "/api/v1/report/get-inbox-app", queries) }
    }

    suspend fun getListIntercity(page: Int, limit: Int): List<@JvmSuppressWildcards Book> {
        return retryIO { apiService.getListIntercity(primaryUrl + "/api/v3/intercity/bookings", limit, page) }
    }

    suspend fun getListIntercityHistory(queries: HashMap<String, Any>): ReceiptList {
        return retryIO {
            apiService.getListIntercityHistory(
                reportUrl + "/api/v1/report/list-tickets-by-passenger-and-status",
                queries
            )
        }
    }

    suspend fun addContact(queries: HashMap<String, Any>): Any {
        return retryIO { apiService.addContact(primaryUrl + "/api/v3/emergency/add_contact", queries) }
    }

    suspend fun removeContact(queries: HashMap<String, Any>): Any {
        return retryIO { apiService.removeContact(primaryUrl + "/api/v3/emergency/remove_contact", queries) }
    }

    suspend fun addPlace(queries: HashMap<String, Any>): ResultWrapper {
        return retryIO { apiService.addPlace(primaryUrl + "/api/v3/favourite/add_place", queries) }
    }

    suspend fun removePlace(queries: HashMap<String, Any>): Any {
        return retryIO { apiService.removePlace(primaryUrl + "/api/v3/favourite/remove_place", queries) }
    }

    suspend fun getListCard(jsonObject: JSONObject): CardListResponse {
        // Named arguments make the order here irrelevant; the event is getListCard with the
        // caller's payload.
        return apiClient.request(
            operation = "getListCard",
            clazz = CardListResponse::class.java,
            data = jsonObject
        )
    }

    suspend fun remindRatingBooking(): RatingReminderResponse {
        // Uses requestAlternate with an empty payload, unlike the plain request used by most
        // events here.
        return apiClient.requestAlternate(
            operation = "remindRatingBooking",
            clazz = RatingReminderResponse::class.java,
            data = JSONObject(),
        )
    }

    suspend fun retryDispatch(jsonObject: JSONObject): DispatchRetryResponse {
        return apiClient.request(
            operation = "retryDispatch",
            clazz = DispatchRetryResponse::class.java,
            data = jsonObject
        )
    }

    suspend fun fetchWithMode(jsonObject: JSONObject, isSocial: Boolean): FetchModeResponse {
        // Both branches send the same "re" event with the same payload and parse the same type.
        // Only the requester method differs: request when isSocial is true, and requestAlternate
        // otherwise.
        return when {
            isSocial -> {
                apiClient.request(
                    operation = "re",
                    data = jsonObject,
                    clazz = FetchModeResponse::class.java,
                )
            }

            else -> {
                apiClient.requestAlternate(
                    operation = "re",
                    data = jsonObject,
                    clazz = FetchModeResponse::class.java,
                )
            }
        }
    }

    suspend fun checkPromotion(jsonObject: JSONObject): PromoResponse {
        return apiClient.request(
            operation = "checkPromotion",
            clazz = PromoResponse::class.java,
            data = jsonObject,
        )
    }

    fun refreshToken(queries: HashMap<String, Any>) {
        // The guard only covers the OAuth refresh job below. While that job is active, the call
        // returns at once and starts nothing at all.
        if ((RemoteDataSource.refreshJob?.isActive) == true) return
        // This launch is not kept in refreshJob, so the guard above never checks it and it runs on
        // every call that gets past the guard.
        CoroutineScope(Dispatchers.IO).launchRequest(block = {
            val userId = dbSource.getUserId()
            val tokenMap = QueryBuilder.builder.createTokenQuery(userId)
            getTokenMapProvider(tokenMap)
        })

        // The OAuth job starts with an empty map, which fetchOAuthToken fills in from the stored
        // user. On success the response is serialized to JSON with a fresh Gson and handed to
        // dbSource.addFleetItem. The new job replaces the reference in the shared companion field.
        RemoteDataSource.refreshJob = CoroutineScope(Dispatchers.IO).launchRequest(
            block = {
                val queries = hashMapOf<String, Any>()
                fetchOAuthToken(queries)
            },
            onSuccess = { tokenResponse ->
                val tokenString = Gson().toJson(tokenResponse)
                dbSource.addFleetItem(tokenString)
            }
        )
    }

    suspend fun checkPromotionAlt(jsonObject: JSONObject): PromoResponse {
        // Sends the same event, payload and result type as checkPromotion.
        return apiClient.request(
            operation = "checkPromotion",
            clazz = PromoResponse::class.java,
            data = jsonObject,
        )
    }



    suspend fun getListReceipt(queries: HashMap<String, Any>): ReceiptList {
        // getListReceipt, getListOrderHistory and getListIntercityHistory all hit the same report
        // path but go through three different service methods: getTicketListAlt, getTicketList and
        // getListIntercityHistory.
        return retryIO {
            apiService.getTicketListAlt(url = reportUrl + "/api/v1/report/list-tickets-by-passenger-and-status",
                    queries = queries)
        }
    }

    suspend fun getListOutstandingReceipt(queries: HashMap<String, Any>): PaymentPendingModels {
        return retryIO {
            // Outstanding tickets come from the primary server, unlike the receipt lists, which
            // come from the report server.
            apiService.getOutstandingTickets(url = primaryUrl + "/api/v3/payment/get_outstanding_ticket",
                    queries = queries)
        }
    }

    suspend fun getListOrderHistory(queries: HashMap<String, Any>): ReceiptList {
        return retryIO {
            apiService.getTicketList(url = reportUrl + "/api/v1/report/list-tickets-by-passenger-and-status",
                    queries = queries)
        }
    }

    suspend fun getListOrderDelivery(page: Int, limit: Int): List<@JvmSuppressWildcards Book> {
        return retryIO {
            apiService.getDeliveryBookings(url = "$primaryUrl/api/v3/delivery/bookings", limit = limit, page = page)
        }
    }

    suspend fun searchPlaces(str: CharSequence, type: String): List<Place3rdLocation> {
        val param = JSONObject()
        // If either put throws JSONException, the stack trace is printed and the request still
        // goes out with whatever keys were already set.
        try {
            param.put("str", str)
            param.put("placeType", type)
        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
        // A TypeToken is used so that the list's element type survives to runtime and the
        // requester can parse a List of Place3rdLocation.
        return apiClient.request("search3rdLocation", param, object : TypeToken<List<Place3rdLocation>>() {
            }.type)
    }

    suspend fun searchPromo(code: String): List<Address> {
        return retryIO {
            // The code is sent as the keyword of a promotion search, and the results are returned
            // as a list of Address.
            apiService.searchPromotion(url = primaryUrl + "/api/v3/promotion/search", keyword = code)
        }
    }

    suspend fun searchRoute(departure: String, arrival: String): List<RouteItem> {
        return retryIO {
            // Departure and arrival are passed as the from and to locations of the intercity route
            // search.
            apiService.searchIntercityRoutes(url = primaryUrl + "/api/v3/intercity/search-routes", fromLocation = departure, toLocation = arrival)
        }
    }

    suspend fun subscribe(params: JSONObject): Any {
        // subscribe, unSubscribe, f5, f4 and setCardDefault use the requester's send method, while
        // cancel and getTokenMapProvider use post.
        return apiClient.send("subscribe", params, Any::class.java)
    }

    suspend fun unSubscribe(params: JSONObject): Any {
        return apiClient.send("unSubscribe", params, Any::class.java)
    }

    suspend fun postF5(params: JSONObject): Any {
        return apiClient.send("f5", params, Any::class.java)
    }

    suspend fun cancel(params: JSONObject): Any {
        return apiClient.post("cancel", params, Any::class.java)
    }

    suspend fun getLoadBalancer(params: JSONObject): LoadBalancer {
        // Sends the socket event "getLB" and parses the reply as LoadBalancer.
        return apiClient.request("getLB", params, LoadBalancer::class.java)
    }

    suspend fun sendMailApp(params: JSONObject): MailResult {
        return apiClient.request("sendMailApp", params, MailResult::class.java)
    }

    suspend fun checkBookStatus(queries: HashMap<String, Any>): BookStatus {
        return retryIO {
            // Looks up booking info on the primary server with retryIO and parses it as
            // BookStatus.
            apiService.getBookInfo(url = primaryUrl + "/api/v3/booking/get_info",
                    queries = queries)
        }
    }

    suspend fun getTokenMapProvider(params: JSONObject): Any {
        // Called from refreshToken's first launch with a token query built from the stored user
        // id.
        return apiClient.post("getTokenMapProvider", params, Any::class.java)
    }

    suspend fun chat(params: JSONObject): Message {
        // Uses requestMessage, the only socket call here that parses its reply through that
        // variant.
        return apiClient.requestMessage("chat", params, Message::class.java)
    }

    suspend fun checkFleetCode(url: String, fleetId: String, countryCode: String?, current: Location?, platform: String?): ApiResult<FleetResponse> {
        val map = hashMapOf<String, Any>()
        // countryCode and appName are added only when they are non-empty, while platform is always
        // "android".
        map["fleetId"] = fleetId
        if (!countryCode.isNullOrEmpty()) map["countryCode"] = countryCode
        if (!platform.isNullOrEmpty()) map["appName"] = platform
        map["platform"] = "android"
        current?.let {
            // The order is longitude then latitude, so a location at latitude 10.5 and longitude
            // 106.7 is sent as [106.7, 10.5].
            map["geo"] = doubleArrayOf(it.longitude, it.latitude)
        }
        // The caller's url is used here instead of primaryUrl. That same url is saved with the
        // config and is also the key when the setting is read back.
        val fleet = apiService.getFleetInfo("$url/api/fleet/info", map)
        // The config is saved only on status 200; on any other status nothing new is written.
        if (fleet.statusCode == 200) {
            dbSource.saveFleetConfig(
                    fleet.fleetId,
                    fleet.countryCode,
                    fleet.status,
                    fleet.urls,
                    url,
                    fleet.clientId,
                    fleet.channelKey,
                    fleet.publishKey,
                    fleet.subscribeKey,
                    fleet.verified
            )
        }
        // The result is read back from the store by fleet id and url rather than taken from the
        // response, and it is wrapped as success whatever statusCode was.
        val fleetDb = dbSource.getFleetSetting(fleet.fleetId, url)
        return ApiResult.success(fleetDb)
    }

    suspend fun getMenu(id: String, currencyISO: String): MenuResponse {
        return retryIO {
            // The menu id goes into the path, and the currency is passed as a separate argument.
            menuApi.getMenu(url = "$menuUrl/menu/$id", currency = currencyISO)
        }
    }

    suspend fun sendSms(queries: HashMap<String, Any>): Any {
        return retryIO {
            apiService.sendEmergencySms(url = primaryUrl + "/api/v3/emergency/send_sms",
                    queries = queries)
        }
    }

    // On an "invalid_request" error the token is refreshed and the call is retried once after 2 seconds.
    internal suspend fun <T> retryIO(call: suspend () -> T): T {
        return try {
            // First attempt. A non-HTTP throwable, including coroutine cancellation, is rethrown
            // at once without any retry.
            call()
        } catch (e: Throwable) {
            if (e is HttpException) {
                // The HTTP error is converted before its error code is checked. Any code other
                // than "invalid_request" throws the converted exception right away, so no retry
                // happens.
                val apiException = ApiException.from(e)
                when {
                    // refreshToken only launches its work and returns, so the refresh runs
                    // alongside the two-second wait and may not have finished when the retry
                    // starts.
                    apiException is ApiException && apiException.error == "invalid_request" -> refreshToken(hashMapOf<String, Any>())
                    else -> throw apiException
                }

                delay(2000)
            } else {
                throw e
            }

            try {
                // Second and last attempt. An HTTP failure here is converted and thrown, and
                // anything else is rethrown as it is, so there are at most two calls per use of
                // retryIO.
                call()
            } catch (e: Throwable) {
                if (e is HttpException) {
                    throw ApiException.from(e)
                } else {
                    throw e
                }
            }
        }
    }



  suspend fun checkPromotionCode(body: JSONObject): PromoResponse {
    val result = apiClient.request("checkPromotionCode", body, PromoResponse::class.java)
    return result
  }

  suspend fun setCardDefault(body: JSONObject): Any {
    val result = apiClient.send("setCardDefault", body, Any::class.java)
    return result
  }

  suspend fun getMenuDetail(queries: HashMap<String, Any>): MenuDetail {
    return retryIO {
      // Output data for menu items is posted to the menu server with the caller's queries and
      // retryIO.
      menuApi.getMenuDetail(menuUrl + "/item/get_items_output_data", queries)
    }
  }

  suspend fun checkReferralCode(queries: HashMap<String, Any>): ReferralInfo {
    return retryIO {
      // Applies a referral code on the primary server with retryIO.
      apiService.checkReferralCode(primaryUrl + "/api/v3/referral/apply_code", queries)
    }
  }

  suspend fun getMenuFeed(menuId: String, currencyISO: String): HashMap<String, Any> {
    return retryIO {
      // Same path as getMenu, but it goes through getMenuFeed and returns a raw map instead of a
      // MenuResponse.
      menuApi.getMenuFeed(menuUrl + "/menu/" + menuId, currencyISO)
    }
  }

  suspend fun submitF4(body: JSONObject): Any {
    val result = apiClient.send("f4", body, Any::class.java)
    return result
  }

  suspend fun checkUnionpayCard(queries: HashMap<String, Any>): UnionCheckResponse {
    // Not wrapped in retryIO, unlike the other URL-based calls.
    val result = apiService.checkUnionpayCard(primaryUrl + "/api/checkUnionpayCard", queries)
    return result
  }

  suspend fun getMerchantDetail(merchantId: Any, currencyISO: String): Any {
    return retryIO {
      // merchantId is typed Any and joined into the path through its string form.
      menuApi.getMerchantDetail(menuUrl + "/merchant/" + merchantId, currencyISO)
    }
  }

  suspend fun skipRate(queries: HashMap<String, Any>): ApiResult<Void> {
    return retryIO {
      // Skips the rating reminder on the primary server with retryIO.
      apiService.skipRate(primaryUrl + "/api/rating/skip-remind", queries)
    }
  }

  fun initServer(server: String) {
    // Only the first call configures the requester. Later calls return here, even when they pass a
    // different server.
    if (apiClient.isInitialized()) return
    // The requester is set up with the injected Gson and default Options.
    apiClient.initialize(server, gson, JsonRequester.Options())
  }

  suspend fun getMerchants(queries: HashMap<String, Any>): Any {
    return retryIO {
      // Lists merchants from the menu server, while getHomeMerchants uses the /merchant/home path.
      menuApi.getMerchants(menuUrl + "/merchant", queries)
    }
  }

  suspend fun skipReferral(): ReferralInfo {
    return retryIO {
      // Takes no parameters; only the URL is sent.
      apiService.skipReferral(primaryUrl + "/api/v3/skip_referral")
    }
  }

  suspend fun createCreditToken(body: JSONObject): CreditToken {
    // Sent as a socket event, while updateCreditToken sends a separate event for the same
    // CreditToken type.
    val result = apiClient.request("createCreditToken", body, CreditToken::class.java)
    return result
  }

  suspend fun getNumberOfCompletedBookings(): Receipt {
    return retryIO {
      // Counts completed bookings from the report server and parses the result as Receipt.
      apiService.getNumberOfCompletedBookings(reportUrl + "/api/v1/report/completed-bookings")
    }
  }

  suspend fun sos(body: JSONObject): Any {
    // The result is parsed as Any, so the caller gets no typed fields.
    val result = apiClient.request("sos", body, Any::class.java)
    return result
  }

  suspend fun deleteListCreditToken(body: JSONObject): DeleteCardsResponse {
    val result = apiClient.request("deleteListCreditToken", body, DeleteCardsResponse::class.java)
    return result
  }

  suspend fun getPlaces(queries: HashMap<String, Any>): PlacesResponse {
    return retryIO {
      // Favourite places come from the primary server with retryIO.
      apiService.getPlaces(primaryUrl + "/api/v3/favourite/get_places", queries)
    }
  }
  suspend fun switchProvider(body: JSONObject): SwitchProviderResponse {
    // Sends the socket event switchProvider and parses the reply as SwitchProviderResponse.
    val result = apiClient.request("switchProvider", body, SwitchProviderResponse::class.java)
    return result
  }

  suspend fun deleteListInbox(body: JSONObject): Any {
    val result = apiClient.request("deleteListInbox", body, Any::class.java)
    return result
  }

  suspend fun getPointHistory(currentPage: Int, pageSize: Int, type: String): PointHistory {
    return retryIO {
      // Page number, page size and type are passed as separate arguments, in that order.
      apiService.getPointHistory(primaryUrl + "/api/points/history", currentPage, pageSize, type)
    }
  }

  suspend fun topup(queries: HashMap<String, Any>): TopupResponse {
    return retryIO {
      // topup and topupByWallet call the same service method and differ only in the path.
      apiService.topup(primaryUrl + "/api/v3/topup_pax_wallet", queries)
    }
  }

  fun clearSession() {
    // Delegates to the requester's clear; this class keeps no session fields of its own to reset.
    apiClient.clear()
  }

  suspend fun getPointInfo(): PointInfo {
    return retryIO {
      apiService.getPointInfo(primaryUrl + "/api/points/get")
    }
  }

  suspend fun topupByWallet(queries: HashMap<String, Any>): TopupResponse {
    return retryIO {
      apiService.topup(primaryUrl + "/api/v3/topup_by_wallet", queries)
    }
  }

    /** The detail of a fee, by its id. */
    suspend fun fetchDetail(id: String): FeeResponse {
        return retryIO { apiService.getFeeDetail("$primaryUrl/api/v3/payment/get_fee_detail", id) }
    }

    /** Requests a booking (socket event requestBooking); returnCode 1 with the booking when accepted. */
    suspend fun requestBooking(body: JSONObject): BookStatus = apiClient.request("requestBooking", body, BookStatus::class.java)
}
