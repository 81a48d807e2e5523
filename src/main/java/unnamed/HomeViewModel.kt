package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.json.JSONObject
import javax.inject.Inject
import kotlin.jvm.internal.Ref

/**
 * The home screen's view model, shared by its tabs. The loaders live in extension files
 * (HomeFetch, HomeMerchantsLoader, VehicleNearLoader, WalletInfoLoader, PointInfoLoader,
 * SubscribeCallHandler); this class holds what they read and write.
 */
class HomeViewModel @Inject constructor() : BaseViewModel() {

    /** The vehicles found near the pickup and the zone they are in. */
    class VehicleState {
        private val result = MutableLiveData<TripDetails?>()
        var zone: String? = null
            private set

        fun result(): MutableLiveData<TripDetails?> = result
        fun setZone(zone: String?) {
            this.zone = zone
        }
    }

    private val vehicleState = VehicleState()
    val points = MutableLiveData<PointInfo?>()
    val home = MutableLiveData<HashMap<String, Any>?>()
    val merchants = MutableLiveData<HashMap<String, Any>?>()
    val wallet = MutableLiveData<WalletResponse?>()
    val cards = MutableLiveData<CardListResponse?>()
    /** Fires when the wallet changed, for the screens that show it. */
    val walletChanged = SingleLiveEvent<Unit>()
    /** Whether this device is subscribed to the fleet's pushes. */
    val subscribed = MutableLiveData(false)

    fun vehicleState(): VehicleState = vehicleState

    // Payment methods and the inbox (issue 8); their loaders are in PaymentInboxLoaders.kt.
    /** The inbox messages of the signed-in user, newest first. */
    val inbox = MutableLiveData<List<NotificationItem>?>()

    /** The fleet takes payments in the app: the payment screen shows its methods, else the cards alone. */
    fun isFlagEnabled(): Boolean = repository.isPaymentEnabled()

    fun fleetId(): String? = repository.getFleetCodeCache()

    fun getCurrencies(): List<CurrencyInfo>? = repository.getCurrency()?.let { listOf(it) }

    fun getCurrencyCode(): String = getCurrencies()?.firstOrNull()?.getIso().orEmpty()

    fun getCityName(): String? = repository.getRegionName()

    fun isBookingEnabled(): Boolean = repository.isBookingEnabled()

    fun loadCards() {
        cards.postValue(repository.getUserCards())
    }

    fun updateWalletState() {
        walletChanged.postValue(Unit)
    }

    /**
     * What home shows on opening: the fleet's home (its id is the fleet code), the merchants, the
     * points, the wallet, and this device subscribed to pushes.
     */
    fun loadHome() {
        val homeId = Ref.ObjectRef<String>().apply { element = fleetId().orEmpty() }
        viewModelScope.launch {
            home.value = callApi { fetchHome(homeId) }
            flow<HashMap<String, Any>?> { loadHomeMerchants(this, HashMap(), null) }.collect { merchants.value = it }
            points.value = callApi { loadPointInfo() }
            flow<WalletResponse?> { loadWalletInfo(this, false, null) }.collect { wallet.value = it }
            setSubscribed(true)
        }
    }

    /** Subscribes this device to (or unsubscribes it from) the fleet's pushes. */
    fun setSubscribed(subscribe: Boolean) {
        val queries = JSONObject().put("fleetId", fleetId()).put("userId", repository.getUserId())
            .put("deviceToken", repository.getUserInfo()?.imei)
        viewModelScope.launch {
            if (callApi { callSubscribe(subscribe, queries) } != null) subscribed.value = subscribe
        }
    }
}
