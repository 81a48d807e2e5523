package unnamed

import com.google.gson.Gson
import java.util.HashMap
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

/**
 * One shared instance. Each HTTP call joins the stored base with a path that starts with "/", so a
 * base ending in "/" gives a URL with "//". The base is read again on every call, so a changed
 * stored value applies to the next request.
 */
@Singleton
class RemoteDataSource @Inject constructor(
    private val appApi: ApiService,
    private val menuApi: MenuApi,
    private val gson: Gson,
    private val socket: JsonRequester,
    private val dbSource: AppDataStore
) {
    // --- Helper Methods to get URLs from DB ---
    private fun getPrimaryBaseUrl(): String {
        return dbSource.getCorporateId()
    }



    private fun getSecondaryBaseUrl(): String {
        return dbSource.getMessageLanguage()
    }

    // --- Requests sent over the socket as named events with a JSON payload ---

    suspend fun updateCreditToken(jsonObject: JSONObject): CreditToken {
        // Socket calls pass the event name and payload straight through, with no retryIO around
        // them. Failures reach the caller on the first attempt.
        return socket.request("updateCreditToken", jsonObject, CreditToken::class.java)
    }

    suspend fun updateDestinationPsg(jsonObject: JSONObject): UpdateDestinationResponse {
        return socket.request("updateDestinationPsg", jsonObject, UpdateDestinationResponse::class.java)
    }

    suspend fun getSosPhoneNumber(jsonObject: JSONObject): SosPhoneResponse {
        // Event names are matched as written and mix styles, as in "getSOSPhoneNumber" and
        // "change_payment_method". Keep each string exactly as it is; don't normalise it to the
        // method name.
        return socket.request("getSOSPhoneNumber", jsonObject, SosPhoneResponse::class.java)
    }

    suspend fun getGeoLocations(queries: HashMap<String, Any>): QuoteData {
        // This is the only HTTP call here not wrapped in retryIO.
        val url = "${getPrimaryBaseUrl()}/api/v2/distance/geoLocations"
        return appApi.getGeoLocations(url, queries)
    }

    suspend fun getAttributes(queries: HashMap<String, Any>): Any? {
        val url = "${getSecondaryBaseUrl()}/attribute"
        return retryIO { menuApi.getAttributes(url, queries) }
    }

    suspend fun updateDeviceToken(jsonObject: JSONObject): Any? {
        return socket.request("updateDeviceToken", jsonObject, Any::class.java)
    }

    suspend fun getAirlineFlightSchedules(jsonObject: JSONObject): FlightResponse {
        return socket.request("airlineFlightSchedules", jsonObject, FlightResponse::class.java)
    }

    /**
     * This overload reads one route by id from routes/{id}. The two-id overload below calls
     * getRoutePricing on a different path.
     */
    suspend fun getRouteDetail(id: String, number: Int, tripType: String): Ticket {
        val url = "${getPrimaryBaseUrl()}/api/v3/intercity/routes/$id"
        return retryIO { appApi.getRouteDetail(url, number, tripType) }
    }

    suspend fun getRouteDetail(fromId: String, toId: String): Ticket {
        val url = "${getPrimaryBaseUrl()}/api/v3/intercity/route-pricing"
        return retryIO { appApi.getRoutePricing(url, fromId, toId) }
    }



    // The translate URL is passed in whole, not built from the base URL.
    suspend fun translate(to: String, input: String, translateURL: String, fleetId: String, userId: String): TranslationResponse {
        return retryIO {
            appApi.translate(translateURL, to, input, fleetId, userId)
        }
    }

    suspend fun changePaymentMethod(payload: JSONObject): ApiResult<Void> {
        return socket.request("change_payment_method", payload, Any::class.java)
    }

    suspend fun getReferralHistoryNew(queries: HashMap<String, Any>): ReferralHistoryResponse {
        // Served by the report service, not the primary base URL
        val baseUrl = "${getReportBaseUrl()}/api/v1/report/app-referral-history"
        return retryIO { appApi.getReferralHistoryNew(baseUrl, queries) }
    }


    suspend fun unlinkToSocial(queries: HashMap<String, Any>): UnlinkResponse {
        val baseUrl = "${getPrimaryBaseUrl()}/api/v3/profile/unlink_social"
        return retryIO { appApi.unlinkToSocial(baseUrl, queries) }
    }


    suspend fun getAboutSetting(queries: HashMap<String, Any>): AboutContentResponse {
        val baseUrl = "${getPrimaryBaseUrl()}/api/v3/about/get_content"
        return retryIO { appApi.getAboutSetting(baseUrl, queries) }
    }
    suspend fun editReferralCode(queries: HashMap<String, Any>): EditReferralResponse {
        val baseUrl = "${getPrimaryBaseUrl()}/api/v3/referral/edit_code"
        return retryIO { appApi.editReferralCode(baseUrl, queries) }
    }

    suspend fun editPlace(queries: HashMap<String, Any>): EditPlaceResponse {
        val baseUrl = "${getPrimaryBaseUrl()}/api/v3/favourite/edit_place"
        return retryIO { appApi.editPlace(baseUrl, queries) }
    }

    suspend fun getPointList(): PointListResponse {
        // Sends no query parameters, only the URL.
        val baseUrl = "${getPrimaryBaseUrl()}/api/points/check_redeem"
        return retryIO { appApi.getPointList(baseUrl) }
    }

    suspend fun trackNotify(queries: HashMap<String, Any>): Any? {
        val baseUrl = "${getPrimaryBaseUrl()}/api/notification_tracking"
        return retryIO { appApi.trackNotify(baseUrl, queries) }
    }

    suspend fun updateContact(queries: HashMap<String, Any>): Any? {
        val baseUrl = "${getPrimaryBaseUrl()}/api/v3/emergency/update_contact"
        return retryIO { appApi.updateContact(baseUrl, queries) }
    }
}
