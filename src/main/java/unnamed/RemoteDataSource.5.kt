package unnamed

import com.google.gson.Gson
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.json.JSONObject

// Remote calls for token refresh, bookings, corporate travelers, contacts, places, inbox,
// cards, promotions, rating reminders and dispatch retries.
@Singleton
class RemoteDataSource @Inject constructor(
    private val apiService: ApiService,
    private val menuApi: MenuApi,
    private val gson: Gson,
    private val apiClient: JsonRequester
) {

    companion object {
        // Job of the running token refresh, if any
        private var instance: Job? = null
    }

    suspend fun getListBookings(page: Int, limit: Int): List<Book> {
        // ApiService takes limit before page, the reverse of this method's parameter order.
        return retryIO { apiService.getListBookings(getPrimaryUrl() + "/api/v3/bookings", limit, page) }
    }

    suspend fun registerTraveler(queries: HashMap<String, Any>): TravelerResponse {
        return retryIO { apiService.registerTraveler(getPrimaryUrl() + "/api/v3/corporate/register_traveler", queries) }
    }

    suspend fun removeCorporateInfo(queries: HashMap<String, Any>): ApiResult<Void> {
        return retryIO { apiService.removeCorporateInfo(getPrimaryUrl() + "/api/v3/corporate/remove_traveler", queries) }
    }

    suspend fun checkCompanyAvailable(queries: HashMap<String, Any>): BookingInfo {
        // Unlike the other endpoints, this is tried only once without retryIO, and the URL is
        // built from getPrimaryBaseUrl.
        return apiService.checkCompanyAvailable(getPrimaryBaseUrl() + "/api/v3/corporate/check_company_available", queries)
    }

    suspend fun getListInbox(queries: HashMap<String, Any>): InboxResponse {
        // Report endpoints are served from the tertiary host, not the primary one.
        return retryIO { apiService.getListInbox(getTertiaryUrl() + "/api/v1/report/get-inbox-app", queries) }
    }

    suspend fun getListIntercity(page: Int, limit: Int): List<Book> {
        // Same argument order as getListBookings: limit, then page.
        return retryIO { apiService.getListIntercity(getPrimaryUrl() + "/api/v3/intercity/bookings", limit, page) }
    }

    suspend fun getListIntercityHistory(queries: HashMap<String, Any>): ReceiptList {
        return retryIO {
            apiService.getListIntercityHistory(
                getTertiaryUrl() + "/api/v1/report/list-tickets-by-passenger-and-status",
                queries
            )
        }
    }

    suspend fun addContact(queries: HashMap<String, Any>): Any {
        return retryIO { apiService.addContact(getPrimaryUrl() + "/api/v3/emergency/add_contact", queries) }
    }

    suspend fun removeContact(queries: HashMap<String, Any>): Any {
        return retryIO { apiService.removeContact(getPrimaryUrl() + "/api/v3/emergency/remove_contact", queries) }
    }

    suspend fun addPlace(queries: HashMap<String, Any>): ResultWrapper {
        return retryIO { apiService.addPlace(getPrimaryUrl() + "/api/v3/favourite/add_place", queries) }
    }

    suspend fun removePlace(queries: HashMap<String, Any>): Any {
        return retryIO { apiService.removePlace(getPrimaryUrl() + "/api/v3/favourite/remove_place", queries) }
    }

    /**
     * JsonRequester routes by operation name and parses the reply into the given class.
     */
    suspend fun getListCard(jsonObject: JSONObject): CardListResponse {
        return apiClient.request(
            operation = "getListCard",
            clazz = CardListResponse::class.java,
            data = jsonObject
        )
    }

    suspend fun remindRatingBooking(): RatingReminderResponse {
        // The request body is always an empty JSON object.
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

    /**
     * Both branches send operation "re". isSocial picks request, otherwise requestAlternate.
     */
    suspend fun fetchWithMode(jsonObject: JSONObject, isSocial: Boolean): FetchModeResponse {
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
        // Returns early while the stored refresh job is still active, so repeated calls do not
        // start overlapping refreshes.
        if ((RemoteDataSource.instance?.isActive) == true) return
        // This launch is not kept in instance, so the guard above never checks it and it runs on
        // every call that gets past the guard.
        CoroutineScope(Dispatchers.IO).launchRequest(block = {
            val userId = getDbSource().getUserId()
            val tokenMap = QueryBuilder.builder.createTokenQuery(userId)
            getTokenMapProvider(tokenMap)
        })

        // Stored so later calls can see whether this refresh is still running. On success, the
        // token response is saved as JSON through addFleetItem.
        RemoteDataSource.instance = CoroutineScope(Dispatchers.IO).launchRequest(
            block = {
                val queries = hashMapOf<String, Any>()
                fetchOAuthToken(queries)
            },
            onSuccess = { tokenResponse ->
                val tokenString = Gson().toJson(tokenResponse)
                getDbSource().addFleetItem(tokenString)
            }
        )
    }

    suspend fun checkPromotionAlt(jsonObject: JSONObject): PromoResponse {
        return apiClient.request(
            operation = "checkPromotion",
            clazz = PromoResponse::class.java,
            data = jsonObject,
        )
    }
}
