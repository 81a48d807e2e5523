package unnamed

import com.google.gson.Gson
import java.util.HashMap
import javax.inject.Inject
import javax.inject.Singleton
import org.json.JSONObject

@Singleton
class RemoteDataSource @Inject constructor(
  private val apiService: ApiService,
  private val menuApi: MenuApi,
  private val gson: Gson,
  private val apiClient: JsonRequester
) {

  /**
   * Calls through apiClient by name ("checkPromotionCode") instead of a URL. None of these named
   * calls go through retryIO.
   */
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
      menuApi.getMenuDetail(getSecondaryUrl() + "/item/get_items_output_data", queries)
    }
  }

  suspend fun checkReferralCode(queries: HashMap<String, Any>): ReferralInfo {
    return retryIO {
      apiService.checkReferralCode(getPrimaryUrl() + "/api/v3/referral/apply_code", queries)
    }
  }

  suspend fun getMenuFeed(menuId: String, currencyISO: String): HashMap<String, Any> {
    return retryIO {
      // menuId is added to the path as given, so it must already be a valid path segment.
      menuApi.getMenuFeed(getSecondaryUrl() + "/menu/" + menuId, currencyISO)
    }
  }

  suspend fun submitF4(body: JSONObject): Any {
    val result = apiClient.send("f4", body, Any::class.java)
    return result
  }

  suspend fun checkUnionpayCard(queries: HashMap<String, Any>): UnionCheckResponse {
    // Not wrapped in retryIO, unlike the other URL-based calls, and built on getPrimaryBaseUrl
    // rather than getPrimaryUrl.
    val result = apiService.checkUnionpayCard(getPrimaryBaseUrl() + "/api/checkUnionpayCard", queries)
    return result
  }

  suspend fun getMerchantDetail(merchantId: Any, currencyISO: String): Any {
    return retryIO {
      // merchantId is added to the path by string concatenation, so any type works; for example 42
      // gives "/merchant/42".
      menuApi.getMerchantDetail(getSecondaryUrl() + "/merchant/" + merchantId, currencyISO)
    }
  }

  suspend fun skipRate(queries: HashMap<String, Any>): ApiResult<Void> {
    return retryIO {
      apiService.skipRate(getPrimaryUrl() + "/api/rating/skip-remind", queries)
    }
  }

  /**
   * Only the first call takes effect. Once apiClient reports it is initialized, later calls return
   * without using the new server value.
   */
  fun initServer(server: String) {
    if (apiClient.isInitialized()) return
    apiClient.initialize(server, gson, ClientConfig.Options())
  }

  suspend fun getMerchants(queries: HashMap<String, Any>): Any {
    return retryIO {
      menuApi.getMerchants(getSecondaryUrl() + "/merchant", queries)
    }
  }

  suspend fun skipReferral(): ReferralInfo {
    return retryIO {
      apiService.skipReferral(getPrimaryUrl() + "/api/v3/skip_referral")
    }
  }

  suspend fun createCreditToken(body: JSONObject): CreditToken {
    val result = apiClient.request("createCreditToken", body, CreditToken::class.java)
    return result
  }

  suspend fun getNumberOfCompletedBooking(): Receipt {
    return retryIO {
      apiService.getNumberOfCompletedBookings(getTertiaryUrl() + "/api/v1/report/completed-bookings")
    }
  }

  suspend fun sos(body: JSONObject): Any {
    val result = apiClient.request("sos", body, Any::class.java)
    return result
  }

  suspend fun deleteListCreditToken(body: JSONObject): FleetInfo {
    val result = apiClient.request("deleteListCreditToken", body, FleetInfo::class.java)
    return result
  }

  suspend fun getPlaces(queries: HashMap<String, Any>): PlacesResponse {
    return retryIO {
      apiService.getPlaces(getPrimaryUrl() + "/api/v3/favourite/get_places", queries)
    }
  }
  suspend fun switchProvider(body: JSONObject): SwitchProviderResponse {
    val result = apiClient.request("switchProvider", body, SwitchProviderResponse::class.java)
    return result
  }

  suspend fun deleteListInbox(body: JSONObject): Any {
    val result = apiClient.request("deleteListInbox", body, Any::class.java)
    return result
  }

  suspend fun getPointHistory(currentPage: Int, pageSize: Int, type: String): PointHistory {
    return retryIO {
      apiService.getPointHistory(getPrimaryUrl() + "/api/points/history", currentPage, pageSize, type)
    }
  }

  suspend fun topup(queries: HashMap<String, Any>): TopupResponse {
    return retryIO {
      apiService.topup(getPrimaryUrl() + "/api/v3/topup_pax_wallet", queries)
    }
  }

  /**
   * Clears apiClient's state. initServer still returns early while apiClient.isInitialized()
   * reports true.
   */
  fun clearSession() {
    apiClient.clear()
  }

  suspend fun getPointInfo(): PointInfo {
    return retryIO {
      apiService.getPointInfo(getPrimaryUrl() + "/api/points/get")
    }
  }

  suspend fun topupByWallet(queries: HashMap<String, Any>): TopupResponse {
    return retryIO {
      // Same apiService.topup call as topup(), only the path differs, so both share one request
      // shape and response type.
      apiService.topup(getPrimaryUrl() + "/api/v3/topup_by_wallet", queries)
    }
  }

}
