package unnamed

import com.facebook.AccessToken
import com.google.gson.Gson
import com.google.gson.JsonElement
import javax.inject.Singleton
import org.json.JSONObject

/**
 * HTTP calls take a full URL built from primaryUrl, primaryBaseUrl or tertiaryUrl, and most are
 * wrapped in retryIO. Socket calls go through apiSocket and are keyed by an event name string.
 */
@Singleton
class RemoteDataSource constructor(
    private val apiService: ApiService,
    private val menuApi: MenuApi,
    private val gson: Gson,
    private val apiSocket: JsonRequester,
    private val dbSource: AppDataStore
) {

    companion object

    suspend fun getBanners(queries: HashMap<String, Any>) : List<Banner>? {
        return retryIO { apiService.getBanners("$primaryUrl/api/v3/setting/get_banner_ads", queries) }
    }



    fun getSessionToken(): String {
        return dbSource.getNickname()
    }

    suspend fun updateExtraDestinationPsg(body: JSONObject): ExtraDestinationResponse? {
        return apiSocket.request("updateExtraDestinationPsg", body, ExtraDestinationResponse::class.java)
    }

    suspend fun getBonusTopUp(queries: HashMap<String, Any>) : BonusTopUp? {
        return retryIO { apiService.checkBonusTopUp("$primaryUrl/api/v3/check_bonus_top_up", queries) }
    }

    suspend fun getShortLinkShare(queries: HashMap<String, Any>) : ShortLink? {
        return retryIO { apiService.getShortLink("$primaryUrl/api/v3/deeplink", queries) }
    }

    /**
     * Not retried, unlike the query endpoints above.
     */
    suspend fun uploadSuperHelperDocument(file1: MultipartForm.FilePart, partData: PartMeta) : List<String> {
        return apiService.uploadFile("$primaryBaseUrl/api/v3/super-helper/upload", file1, partData)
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

    /**
     * When no user info is stored, the run block is skipped and the caller's map is sent as is,
     * with no grant_type or client credentials added.
     */
    suspend fun fetchOAuthToken(map: HashMap<String, Any>) : Any?  {
        dbSource.getUserInfo()?.run {
            if (provider == User.Provider.FaceBook.value) {
                map["grant_type"] = "social_token"
                map["social_provider"] = User.Provider.FaceBook.value
                // A missing social id or Facebook token is sent as an empty string, not left out.
                map["social_id"] = socialUserId ?: ""
                map["social_token"] = AccessToken.getCurrentAccessToken()?.token ?: ""
            } else {
                map["grant_type"] = "device_token"
                map["device_token"] = this.imei ?: ""
                // The phone goes as a nested object with number and country, and only when
                // phoneFormat is set.
                if (phoneFormat != null) {
                    var hashMapOf = hashMapOf<String, Any>()
                    hashMapOf["number"] = phoneFormat!!.number
                    hashMapOf["country"] = phoneFormat!!.country
                    map["phone"] = hashMapOf
                }
            }
            var clientId = QueryBuilder.clientId(fleetId)
            val setting = dbSource.getDeviceSettings()

            // Use the stored secret when present, otherwise derive one from the client id
            var clientSecret = setting[1]
            if(clientSecret.isNullOrEmpty()) clientSecret = QueryBuilder.clientSecret(clientId)
            map["client_id"] = clientId
            map["client_secret"] = clientSecret
        }
        // This call is not wrapped in retryIO, so a failure reaches the caller on the first
        // attempt. The same holds for both upload calls.
        return apiService.getOAuthToken(primaryBaseUrl + "/oauth/app/token", map)
    }

    /**
     * The host comes from the caller here, not from primaryUrl.
     */
    suspend fun updateKeyReferralEdited(queries: HashMap<String, Any>, server : String) : ReferralEditedResponse? {
        return retryIO { apiService.updateEditedCode("${server}/api/v3/referral/edited_code", queries) }
    }


    suspend fun getChangeDesEta(queries: HashMap<String, Any>) : EtaResponse? {
        return retryIO { apiService.getEtaFare("$primaryUrl/api/v3/eta/eta_fare_with_booking", queries) }
    }

    suspend fun getTrackingDrv(body: JSONObject) : TrackingResponse? {
        // Uses requestGet, unlike the other socket calls, which use request.
        return apiSocket.requestGet("getTrackingDrv", body, TrackingResponse::class.java)
    }

    suspend fun uploadUserDocument(file1: MultipartForm.FilePart, partData: PartMeta) : DocumentUploadResponse {
        return apiService.uploadDocument("$primaryBaseUrl/api/v3/user/upload_document", file1, partData)
    }

    suspend fun getClientSecret(queries: HashMap<String, Any>): ClientSecretResponse {
        return retryIO { apiService.getClientSecret("${primaryUrl}/api/v3/payment/get_client_secret", queries) }
    }

    suspend fun getTransactionHistory(queries: HashMap<String, Any>) : TransactionHistory {
        return retryIO { apiService.getTransactionHistory("$tertiaryUrl/api/v1/report/pax-transaction-history", queries) }
    }

    suspend fun editNoteBooking(body: JSONObject) : NoteEvent? {
        return apiSocket.request("editNoteBooking", body, NoteEvent::class.java)
    }

    suspend fun getConfigRemote(appId: String) : DomainConfig? {
        return retryIO { apiService.getRemoteConfig("https://static-config.example/static/${appId}.json") }
    }

    suspend fun getTravelerInfo() : TravelerInfo? {
        return retryIO { apiService.getTravelerInfo("${primaryUrl}/api/v3/corporate/traveler")}
    }

    fun isSocketConnecting(): Boolean {
        // Returns true only while connecting, so an established connection returns false.
        return apiSocket.getState() == JsonService.ConnectionState.CONNECTING
    }



    suspend fun editProfile(body: JSONObject): ProfileResponse? {
        return apiSocket.request("editProfile", body, ProfileResponse::class.java)
    }


    fun isAuthenticated(): Boolean = apiSocket.isAuthenticated()


    suspend fun referUser(body: JSONObject): ReferUserResponse? {
        // initServer runs first so that the token request goes to primaryBaseUrl.
        initServer(primaryBaseUrl)
        return apiSocket.requestWithToken("refer_user", body, ReferUserResponse::class.java)
    }

    suspend fun updateShareLocation(body: JSONObject): ShareLocationResponse? {
        return apiSocket.request("updateShareLocation", body, ShareLocationResponse::class.java)
    }

}
