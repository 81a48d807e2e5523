package unnamed

import com.google.gson.Gson
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

@Singleton
class RemoteDataSource(
    private val apiService: ApiService,
    private val menuApi: MenuApi,
    private val gson: Gson,
    private val apiClient: JsonRequester
) {
    companion object

    // Fire-and-forget: the outcome is reported through the listener.
    fun login(queries: JSONObject, listener: RequestCallbacks.Listener) {
        // A new scope is created on each call, so the login keeps running after the caller's own
        // scope is cancelled, and nothing here can cancel it.
        CoroutineScope(Dispatchers.IO).launch {
            apiClient.login(queries, listener)
        }
    }

    /**
     * Calls wrapped in retryIO may be sent more than once. Calls made directly, such as logout,
     * getPaxGroups and trackUrl, are not passed through it.
     */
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
     * The app name and platform are fixed, so every caller gets the same groups. This builds on
     * primaryBaseUrl, not primaryUrl.
     */
    suspend fun getPaxGroups(): List<PaxGroup> =
        apiService.getPaxGroupByAppName(
            "$primaryBaseUrl/api/setting/getPaxGroupByAppName",
            "coastcab_p",
            "android"
        )

    suspend fun otherApps(queries: HashMap<String, Any>): Any =
        retryIO { apiService.getOtherApps("${primaryUrl}/api/v3/setting/other_apps", queries) }

    suspend fun getHomeComponent(
        homeId: String,
        currencyISO: String
    ): HashMap<String, Any> =
        retryIO { menuApi.getHomeComponent("${secondaryUrl}/home/${homeId}", currencyISO) }

    suspend fun payOutStandingReceipt(queries: HashMap<String, Any>): PayOutstandingResponse =
        retryIO { apiService.payOutstanding("${primaryUrl}/api/v3/payment/pay_outstanding", queries) }

    suspend fun getHomeMerchants(queries: HashMap<String, Any>): HashMap<String, Any> =
        retryIO { menuApi.getHomeMerchants("${secondaryUrl}/merchant/home", queries) }

    suspend fun pushLanguage(queries: HashMap<String, Any>): Any =
        retryIO { apiService.updateLanguage("${primaryUrl}/api/v3/setting/update_language", queries) }

    /**
     * contentId is placed into the path as given, so it must already be a valid path segment.
     */
    suspend fun getInboxDetail(contentId: String): InboxDetail =
        retryIO { apiService.getInboxContent("${tertiaryUrl}/api/v1/object/InboxContent/${contentId}") }

    suspend fun rating(queries: HashMap<String, Any>): RatingResponse =
        retryIO { apiService.rate("${primaryUrl}/api/v3/rating", queries) }

    suspend fun getInboxUnRead(queries: HashMap<String, Any>): InboxUnreadResponse =
        retryIO { apiService.getInboxNotification("${tertiaryUrl}/api/v1/report/inbox-notification", queries) }

    suspend fun readInbox(queryData: JSONObject) =
        apiClient.query("readInbox", queryData, Any::class.java)

    suspend fun getIntercityZoneName(geo: String): Promotion =
        retryIO { apiService.getZoneByGeo("${primaryUrl}/api/v3/intercity/getzonebygeo", geo) }

    suspend fun redeemPoint(queries: HashMap<String, Any>): PromoResponse =
        retryIO { apiService.redeemPoints("${primaryUrl}/api/points/redeem", queries) }

    /**
     * Not wrapped in retryIO, so a failure reaches the caller at once.
     */
    suspend fun trackUrl(queryData: String): TrackUrlResponse =
        apiService.trackUrl("$primaryBaseUrl/api/v2/trackURL", queryData)
}
