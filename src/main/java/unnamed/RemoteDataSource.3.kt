package unnamed

import com.google.gson.Gson
import java.util.HashMap
import javax.inject.Singleton
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONObject

@Singleton
class RemoteDataSource(
        private val apiService: ApiService,
        private val menuApi: MenuApi,
        private val gson: Gson,
        private val apiClient: JsonRequester

) {

    companion object {
        @JvmField
        var instance: SharedInstance? = null
    }


    suspend fun getValueDefault(fleetID: String) = retryIO {
        apiService.getValueDefault(this.primaryUrl + "/api/setting/default_value_topup", fleetID)
    }

    suspend fun updateTipBookRemote(queries: HashMap<String, @JvmSuppressWildcards Any>) = retryIO {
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
     * Not wrapped in retryIO, so anything the service call throws reaches the caller directly. The
     * platform is always sent as "android".
     */
    suspend fun getSocialMedia(type: String) = apiService.getSocialMedia(
        this.getPrimaryBaseUrl() + "/api/setting/socialmedia",
        type,
        "android"
    )

    suspend fun linkToSocial(queries: HashMap<String, @JvmSuppressWildcards Any>) = retryIO {
        apiService.linkSocial(this.primaryUrl + "/api/v3/profile/link_social", queries)
    }

    /**
     * Called without retryIO, like getSocialMedia and sendLogLevel.
     */
    suspend fun uploadDeliveryFile(part: MultipartBody.Part, description: RequestBody) = apiService.uploadDeliveryFile(this.getPrimaryBaseUrl() + "/api/v3/delivery/upload", part, description)

    /**
     * Unlike the other calls, the base URL comes from the caller's server argument rather than the
     * primary URL.
     */
    suspend fun getContentShareReferral(
        fleetId: String,
        promo: String,
        amount: String,
        code: String,
        server: String
    ) = retryIO {
        // Arguments follow the service's order, not this function's: code comes before the fixed
        // "passenger" role and amount goes last. All are Strings, so reordering them here would
        // still compile but send swapped values.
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
        // listPromos takes no filters, so an empty JSON object is sent as params.
        val emptyParams = JSONObject()
        val response = apiClient.request(
            endpoint = "listPromos",
            params = emptyParams,
            responseType = PromoListResponse::class.java
        )
        return response
    }

    suspend fun uploadImageChat(part: MultipartBody.Part, description: RequestBody) = retryIO {
        // Description is passed before the part here, the reverse of uploadDeliveryFile; keep the
        // order the service declares.
        apiService.uploadImageChat(this.primaryUrl + "/api/v3/chat/upload", description, part)
    }

    suspend fun getDriverInfo(params: JSONObject): DriverInfo {
        val response = apiClient.request(
            endpoint = "drvInfo",
            params = params,
            responseType = DriverInfo::class.java
        )
        return response
    }

    suspend fun loadMessage(bookId: String) = retryIO {
        apiService.loadLogChat(this.primaryUrl + "/api/v3/logchat", bookId)
    }
    // true verifies the phone number, false links it to the profile
    suspend fun verifyPhoneNumber(queries: HashMap<String, @JvmSuppressWildcards Any>, isVerified: Boolean) =
        if (isVerified) retryIO { apiService.verifyPhone(this.primaryUrl + "/api/v3/profile/verify_phone", queries) }
        else retryIO { apiService.verifyPhone(this.primaryUrl + "/api/v3/profile/link_phone", queries) }

    
    suspend fun getETA(queries: HashMap<String, @JvmSuppressWildcards Any>) = retryIO {
        apiService.getETA(this.primaryUrl + "/api/v3/eta/eta_fare_multi_cartype", queries)
    }
    suspend fun sendLogLevel(param: String): LevelConfig {
        val endpointUrl    = "${getPrimaryBaseUrl()}/api/log_level"
        return apiService.sendLogLevel(endpointUrl,param)
    }
    
    suspend fun getETADelivery(queries: HashMap<String, @JvmSuppressWildcards Any>) = retryIO {
        apiService.getETADelivery(this.primaryUrl + "/api/v3/eta/delivery", queries)
    }
}
