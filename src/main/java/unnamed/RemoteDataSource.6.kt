package unnamed

import android.location.Location
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Singleton
import kotlinx.coroutines.delay
import org.json.JSONException
import org.json.JSONObject

@Singleton
class RemoteDataSource(private val apiService: ApiService, private val menuApi: MenuApi, private val gson: Gson, private val apiClient: JsonRequester, private val dbSource: LocalCache) {

    companion object {
        @JvmField
        var instance: SharedInstance? = null
    }

    suspend fun getListReceipt(queries: HashMap<String, Any>): ReceiptList {
        return retryIO {
            // This uses the same endpoint as getListOrderHistory, but goes through
            // getTicketListAlt.
            apiService.getTicketListAlt(url = tertiaryUrl + "/api/v1/report/list-tickets-by-passenger-and-status",
                    queries = queries)
        }
    }

    suspend fun getListOutStandingReceipt(queries: HashMap<String, Any>): PaymentPendingModels {
        return retryIO {
            apiService.getOutstandingTickets(url = primaryUrl + "/api/v3/payment/get_outstanding_ticket",
                    queries = queries)
        }
    }

    suspend fun getListOrderHistory(queries: HashMap<String, Any>): ReceiptList {
        return retryIO {
            apiService.getTicketList(url = tertiaryUrl + "/api/v1/report/list-tickets-by-passenger-and-status",
                    queries = queries)
        }
    }

    suspend fun getListOrderDelivery(page: Int, limit: Int): List<Book> {
        return retryIO {
            apiService.getDeliveryBookings(url = "$primaryUrl/api/v3/delivery/bookings", limit = limit, page = page)
        }
    }

    suspend fun searchPlaces(str: CharSequence, type: String): List<Place3rdLocation> {
        val param = JSONObject()
        try {
            param.put("str", str)
            param.put("placeType", type)
        } catch (ex: JSONException) {
            // The request below is still sent, holding only the fields put before the failure.
            ex.printStackTrace()
        }
        // apiClient calls do not go through retryIO, so they get no token refresh or retry.
        return apiClient.request("search3rdLocation", param, object : TypeToken<List<Place3rdLocation>>() {
            }.type)
    }

    suspend fun searchPromo(code: String): List<Address> {
        return retryIO {
            apiService.searchPromotion(url = primaryUrl + "/api/v3/promotion/search", keyword = code)
        }
    }

    suspend fun searchRoute(departure: String, arrival: String): List<RouteItem> {
        return retryIO {
            apiService.searchIntercityRoutes(url = primaryUrl + "/api/v3/intercity/search-routes", fromLocation = departure, toLocation = arrival)
        }
    }

    suspend fun subscribe(params: JSONObject): Any {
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
        return apiClient.request("getLB", params, LoadBalancer::class.java)
    }

    suspend fun sendMailApp(params: JSONObject): MailResult {
        return apiClient.request("sendMailApp", params, MailResult::class.java)
    }

    suspend fun checkBookStatus(queries: HashMap<String, Any>): BookStatus {
        return retryIO {
            apiService.getBookInfo(url = primaryUrl + "/api/v3/booking/get_info",
                    queries = queries)
        }
    }

    suspend fun getTokenMapProvider(params: JSONObject): Any {
        return apiClient.post("getTokenMapProvider", params, Any::class.java)
    }

    suspend fun chat(params: JSONObject): Message {
        return apiClient.requestMessage("chat", params, Message::class.java)
    }

    suspend fun checkFleetCode(url: String, fleetId: String, countryCode: String?, current: Location?, platform: String?): ApiResult<FleetResponse> {
        val map = hashMapOf<String, Any>()
        map["fleetId"] = fleetId
        // Optional fields are left out when null or empty, so no blank value is sent.
        if (!countryCode.isNullOrEmpty()) map["countryCode"] = countryCode
        if (!platform.isNullOrEmpty()) map["appName"] = platform
        // The platform is always sent as "android", apart from the appName taken from the platform
        // argument.
        map["platform"] = "android"
        current?.let {
            // Longitude goes first and latitude second, so the order must not be swapped.
            map["geo"] = doubleArrayOf(it.longitude, it.latitude)
        }
        val fleet = apiService.get("$url/api/fleet/info", map)
        // The fleet config is cached only on a 200 status.
        if (fleet.statusCode == 200) {
            dbSource.saveFleetConfig(
                    fleetId = fleet.fleetId,
                    countryCode = fleet.countryCode,
                    status = fleet.status,
                    urls = fleet.urls,
                    apiUrl = url,
                    clientId = fleet.clientId,
                    channelKey = fleet.channelKey,
                    publishKey = fleet.publishKey,
                    subscribeKey = fleet.subscribeKey,
                    verified = fleet.verified
            )
        }
        // The result is always read back from the cache, even when the status is not 200, so it
        // may hold settings stored earlier for this fleetId and url.
        val fleetDb = dbSource.getFleetSetting(fleet.fleetId, url)
        return ApiResult.success(fleetDb)
    }

    suspend fun getMenu(id: String, currencyISO: String): Menu2 {
        return retryIO {
            menuApi.getMenu(url = "$secondaryUrl/menu/$id", currency = currencyISO)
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
            call()
        } catch (e: Throwable) {
            // Only HTTP failures can be retried; any other throwable, including coroutine
            // cancellation, is rethrown unchanged.
            if (e is HttpFailureException) {
                val apiException = ApiException.from(e)
                when {
                    // The refresh is sent with an empty parameter map; any other API error is
                    // thrown at once with no retry.
                    apiException is ApiException && apiException.error == "invalid_request" -> refreshToken(hashMapOf<String, Any>())
                    else -> throw apiException
                }

                delay(2000)
            } else {
                throw e
            }

            // Second and last attempt: a failure here is converted the same way but never retried
            // again.
            try {
                call()
            } catch (e: Throwable) {
                if (e is HttpFailureException) {
                    throw ApiException.from(e)
                } else {
                    throw e
                }
            }
        }
    }
}
