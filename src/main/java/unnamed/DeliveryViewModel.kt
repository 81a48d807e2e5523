/*
 * Holds the state of a delivery or shop-for-you order while the rider builds it, and turns that
 * state into server requests. The screens set the pickup, up to two merchant and two recipient
 * slots, per-slot package data, promo, card and pickup date. callETA prices these and makeOrder
 * sends them as a Book; both give each stop its slot index plus one as its order, and attach
 * menuData to merchants in shop-for-you mode and to recipients otherwise. Results come back
 * through single-event LiveData fields, not return values. After creation, onMakeOrderResponse
 * stores the order and startBookStatusPolling can refresh it, with timerDisposable keeping one
 * poller at a time.
 */
package unnamed

import android.content.Context
import android.os.SystemClock
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.qupworld.coastcab.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.Serializable
import java.util.Date
import java.util.HashMap
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject

class DeliveryViewModel @Inject constructor(val tripViewModel: TripViewModel) : BaseViewModel() {

    /**
     * A stop edit handed to the location picker. makeOrder builds typeLocation as 0 for the pickup
     * and as the slot index plus 2 for a recipient, and packageInfo carries that slot's menu data.
     * checkServiceType checks types 0 and 1 against the server and passes higher types straight
     * through.
     */
    data class ChangeLocation(
        var location: Place?,
        val typeLocation: Int,
        var packageInfo: ArrayList<HashMap<String, Any>>?,
    ) : Serializable

    var pickupLocation: Place? = null
    /**
     * Two merchant slots. Empty slots are skipped, but the order sent is still the slot index plus
     * one, so filling only slot 1 sends a single merchant with order 2.
     */
    val merchantStops = arrayOfNulls<Place>(2)
    /**
     * Two recipient slots, numbered the same way as the merchant slots; makeOrder refuses to send
     * any filled slot that has no customer phone.
     */
    val recipientStops = arrayOfNulls<Place>(2)
    /**
     * One true slot makes the whole order cash on delivery; null and false slots count the same.
     */
    var cashOnDeliveryFlags = arrayOfNulls<Boolean>(2)
    var serviceType: String? = null

    var promo: Address? = null
    var eta: EtaResponse? = null
    var selectedCard: PaymentCard? = null
    var pickupDate: Date? = null

    var isShopForYou = false

    /**
     * Regenerated by every callETA and sent by makeOrder, so an order carries the key of the most
     * recent fare request.
     */
    private var sessionKey: String = ""
    /**
     * Set by getMenu before its request, and sent as menuId in the fare request and in every
     * menuData block.
     */
    private var menuId: String = ""

    /**
     * Filled asynchronously by getNumberOfCompletedBooking and left at 0 until then or after an
     * error, so isFirstBooking can report true before the count arrives.
     */
    private var completedBookings = 0

    /**
     * Package or menu selections per slot index. In shop-for-you mode the index is read for the
     * merchant slot, otherwise for the recipient slot.
     */
    val menuDataPerStop: Array<ArrayList<HashMap<String, Any>>?> = arrayOfNulls(2)
    val menuLiveData = SingleLiveEvent<MenuData>()

    var cashOnPickUp = false
    val uploadResultLiveData = SingleLiveEvent<Pair<Boolean, ArrayList<String>>>()
    val changeLocationLiveData = SingleLiveEvent<ChangeLocation>()
    /**
     * Values sent here: 0 from showLocationPicker and removeStop, 1 when makeOrder needs a phone
     * number, 3 from hideLocationPicker; checkServiceType forwards the caller's state.
     */
    val locationStepLiveData = SingleLiveEvent<Int>()

    val etaLiveData = SingleLiveEvent<EtaResponse>()
    val promoListLiveData = SingleLiveEvent<PromoListResponse>()
    val promoCheckLiveData = SingleLiveEvent<Pair<String, Address?>>()
    val errorMessageLiveData = SingleLiveEvent<String>()
    /**
     * Replaced by a fresh Book at each makeOrder. onMakeOrderResponse fills it from the server
     * reply, and startBookStatusPolling reads its bookId and status, so polling does nothing until
     * an order has been accepted.
     */
    private var currentBook = Book()
    val failureLiveData = SingleLiveEvent<Any>()
    val orderCreatedLiveData = SingleLiveEvent<OrderCreated>()
    /**
     * Shared by startBookStatusPolling and onMakeOrderResponse; both dispose of any running poller
     * before going on.
     */
    private var timerDisposable: Disposable? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The payment provider's keys are the fleet's payment settings.
        repository().getPaymentSettings()?.let { tripViewModel.keyInfo = KeyInfo(it.publicKey, it.publicKeyQUp) }
        // The completed-booking count and the refresh load only once the base class reports ready.
        if (isReady()) {
            getNumberOfCompletedBooking()
            refresh(false)
        }
    }

    /**
     * An empty string for non-corporate riders; checkServiceType sends it as corporateId either
     * way.
     */
    fun getCorporateId(): String {
        return if (isCorporate()) repository().getCorporateIdValue() else ""
    }

    fun isCorporate(): Boolean {
        return repository().isCorporate()
    }

    fun getFleetSettings() = repository().getFleetSettings()

    fun requestLocationChange(changeLocation: ChangeLocation, step: Int) {
        this.locationStepLiveData.value = step
        this.changeLocationLiveData.value = changeLocation
    }

    fun hideLocationPicker() {
        this.locationStepLiveData.value = 3
    }

    fun showLocationPicker() {
        this.locationStepLiveData.value = 0
    }

    fun is24Hour(): Boolean {
        return repository().is24Hour()
    }

    fun isLegacyFlow(): Boolean {
        return false
    }

    fun isBookingEnabled(): Boolean {
        return repository().isBookingEnabledFlag(isLegacyFlow())
    }

    fun isPaymentEnabled(): Boolean {
        return repository().isPaymentEnabled()
    }

    fun isCustomizeWallet(): Boolean {
        return repository().getWalletSettings()?.customizeWallet ?: false
    }

    fun selectCard(card: PaymentCard) {
        // Cross-zone cards are selected by crossToken, others by localToken; the token used must
        // not be null.
        if (!card.isCrossZone) {
            repository().selectLocalCard(card.localToken!!)
        } else {
            repository().selectCrossCard(card.crossToken!!)
        }
    }

    private fun isRefereeEligibleCheck(): Boolean {
        val referralType = repository().getReferralInfo()?.referralType ?: ""
        val paidByDriver = repository().getRefereeInfo()?.refereeGet?.paidByDriver
        val isPromoType = repository().getRefereeInfo()?.refereeGet?.type == "promo"
        // True only when the referee reward is a promo not paid by the driver and the referral
        // type is passenger. addPromoCode and getListPromoCode then blank the referral promo
        // types.
        return isPromoType == true && referralType == "passenger" && paidByDriver == false
    }

    // True when there is a membership that is inactive, or flagged as expired with an expiry date already passed
    fun hasExpiredMembership(): Boolean {
        val membership = repository().getMembership()
        if (membership != null) {
            if (membership.isActive) {
                val expiryDate = membership.expiryDate
                if (expiryDate == null || expiryDate.isEmpty() || membership.isExpired != true ||
                    DateFormatter.parse(expiryDate).time - System.currentTimeMillis() >= 0L
                ) {
                    return false
                }
            }
            return true
        }
        return false
    }

    fun isFirstBooking(): Boolean {
        // All four must hold: no expired membership, an empty first history page of 20, no active
        // bookings, and no completed bookings as last fetched.
        return !hasExpiredMembership() && repository().getBookHistory(0, 20).isEmpty() &&
            repository().getActiveBookCount() <= 0 && completedBookings <= 0
    }

    fun selectDefaultCard(): PaymentCard? {
        // Method codes filtered out of both the default lookup and the card list; code 2 joins
        // them in shop-for-you mode when a cash method exists.
        val hideMethods = arrayListOf(0, 6, 7)
        val cashMethod = findCard("cash")
        if (isShopForYou && cashMethod != null) {
            hideMethods.add(2)
        }
        val selected = PaymentCard.findDefault(false, repository().getCreditCardInfo(false), hideMethods)
        val cards = repository().getCards(false)
        PaymentCard.filterCards(false, cards, hideMethods)

        // Example: cash exists, not shop-for-you, no default card. The two synthetic cash cards
        // take positions 0 and 1, so cash by recipient is returned. In shop-for-you mode no cash
        // cards are added, and the first filtered card, or null, is returned.
        if (cashMethod != null && !isShopForYou) {
            cards.add(0, createCashByRecipientCard())
            cards.add(1, createCashBySenderCard())
        }
        return selected ?: cards.firstOrNull()
    }

    fun makeOrder(context: Context) {
        if (selectedCard == null) {
            // Failure code 7 goes out when no card is selected, and no request is made.
            failureLiveData.value = 7
            return
        }
        val tripDetails = tripViewModel.tripDetails.value
        // Without a service type, or with no delivery vehicle of that type in the trip details,
        // makeOrder returns silently.
        val nearby = serviceType?.let {
            tripDetails?.getVehicleNearByType(it, TripDetails.PricingMode.DELIVERY)
        } ?: return

        // currentBook is replaced before the phone checks below, so an early return still leaves a
        // blank Book behind.
        currentBook = Book()
        var deliveryInfo = DeliveryInfo()
        val deliveryAddress = DeliveryInfo.DeliveryAddress()
        deliveryAddress.address = pickupLocation
        deliveryAddress.name = pickupLocation?.customerName
        deliveryAddress.phone = pickupLocation?.customerPhone
        deliveryInfo.pickup = deliveryAddress

        // A pickup with no phone number reopens the picker at step 1 as type 0 and stops the
        // order; a null pickup passes this check.
        if (pickupLocation != null && pickupLocation?.customerPhone.isNullOrEmpty()) {
            requestLocationChange(ChangeLocation(pickupLocation, 0, null), 1)
            return
        }
        // Merchant stops go in without a phone-number check.
        merchantStops.forEachIndexed { i, address ->
            if (address != null) {
                var merchantsStops = DeliveryInfo.DeliveryAddress()
                merchantsStops.order = i + 1
                merchantsStops.address = address
                merchantsStops.name = address.customerName
                merchantsStops.phone = address.customerPhone

                val info = menuDataPerStop[i]
                if (isShopForYou && info != null) {
                    merchantsStops.menuData = DeliveryInfo.MenuData().apply {
                        this.menuId = this@DeliveryViewModel.menuId
                        this.selectedItems = info
                    }
                }
                if (deliveryInfo.merchants == null) deliveryInfo.merchants = arrayListOf()
                deliveryInfo.merchants?.add(merchantsStops)
            }
        }

        recipientStops.forEachIndexed { i, address ->
            if (address != null) {
                // This return leaves makeOrder itself, since forEachIndexed is inline. The first
                // recipient without a phone goes to the picker as type i + 2, together with its
                // package data.
                if (address.customerPhone.isNullOrEmpty()) {
                    requestLocationChange(ChangeLocation(address, i + 2, menuDataPerStop[i]), 1)
                    return
                }
                var recipient = DeliveryInfo.DeliveryAddress()
                recipient.order = i + 1
                recipient.address = address
                recipient.name = address.customerName
                recipient.phone = address.customerPhone

                val info = menuDataPerStop[i]
                if (!isShopForYou && info != null) {
                    recipient.menuData = DeliveryInfo.MenuData().apply {
                        this.menuId = this@DeliveryViewModel.menuId
                        this.selectedItems = info
                    }
                }
                if (deliveryInfo.recipients == null) deliveryInfo.recipients = arrayListOf()
                deliveryInfo.recipients?.add(recipient)
            }
        }

        var cashOnDelivery = false
        cashOnDeliveryFlags.forEach {
            if (it == true) {
                cashOnDelivery = true
            }
        }

        deliveryInfo.cashOnDelivery = cashOnDelivery
        deliveryInfo.cashOnPickUp = cashOnPickUp
        currentBook.deliveryInfo = deliveryInfo
        currentBook.vehicleTypeRequest = nearby.vehicleType
        currentBook.vehicleImageRequest = nearby.iconVehicle
        currentBook.fleetId = repository().getFleetId()
        currentBook.sessionKey = sessionKey

        // A scheduled date sends status 4 and the formatted time; no date sends status 0 and
        // "Now", the same pickup time callETA sends.
        if (pickupDate != null) {
            currentBook.status = 4
            currentBook.pickUpTime = DateFormatter.format(pickupDate!!)
        } else {
            currentBook.status = 0
            currentBook.pickUpTime = "Now"
        }
        val currencyIso = getCurrencyIso()
        promo?.let {
            currentBook.promoCustomerType = it.promoCustomerType
            currentBook.promo = it.promotionCode
            // The promo's value in the order currency, prefixed with a minus sign by the format
            // string.
            currentBook.promoValue = String.format("-%s", it.getValue(currencyIso))
            currentBook.promoInfo = PromoInfo.build(it, currencyIso)
        }

        // applyToBook fills the payment fields, including paymentType, which the next check reads;
        // type 20 also records whether the wallet app is installed.
        PaymentCard.applyToBook(selectedCard, currentBook)
        currentBook.bookFrom = context.getString(R.string.app_name)
        currentBook.jobType = if (isShopForYou) "shopForYou" else "delivery"
        if (currentBook.paymentType == 20) {
            currentBook.walletAppInstalled = AppUtils.isWalletAppInstalled(context)
        }

        val gson = GsonBuilder()
            .registerTypeAdapter(Book::class.java, Book.Adapter())
            .create()
        // The Book adapter shapes the JSON, which is then rebuilt as a JSONObject for createOrder.
        val queries = JSONObject(gson.toJson(currentBook))

        showLoading()
        // A reply goes to onMakeOrderResponse, which hides the loading indicator; a thrown error
        // goes to handleError.
        ViewUtils.launchRequest(viewModelScope, { repository().createOrder(queries) }, {
            onMakeOrderResponse(context, it)
        }, onError = {
            handleError()
        })
    }

    /**
     * cancels any running status poller first. response.book is read only once the code says the
     * order was made; a refusal may come without it.
     */
    fun onMakeOrderResponse(context: Context, response: CreateOrderResponse) {
        hideLoading()
        timerDisposable?.takeIf { !it.isDisposed }?.dispose()
        val book = response.book
        if (!response.code) {
            failureLiveData.value = response.verifyResponse(context, selectedCard)
            return
        }
        // A server ETA supplies the meet-driver fee and currency; without one, the currency comes
        // from the trip details.
        val bookETA = book!!.bookETA
        if (bookETA != null) {
            currentBook.bookETA = bookETA
            currentBook.meetDriverFee = bookETA.meetDriverFee
            currentBook.currencyISO = bookETA.currencyISO
        } else {
            currentBook.currencyISO = getCurrencyIso()
        }
        // Per-recipient fares come from the last callETA response, not from the order reply.
        currentBook.recipientsFare = eta?.response?.recipients

        currentBook.sameZone = true
        currentBook.crossZone = true
        currentBook.dispatchImmediate = book.dispatchImmediate
        currentBook.dispatchRideSharing = book.dispatchRideSharing
        currentBook.bookId = book.bookId
        currentBook.pickUpTime = book.pickUpTime
        currentBook.pickup = book.pickup
        currentBook.createdTime = DateFormatter.formatCreatedTime(Date())
        // Status becomes 4 after creation whatever makeOrder sent, so the OrderCreated flag below
        // is true here.
        currentBook.status = 4
        if (book.deliveryInfo != null) {
            currentBook.deliveryInfo = book.deliveryInfo
        }
        // The repository copy is updated before observers hear of the order.
        repository().updateBook(currentBook)
        orderCreatedLiveData.value = OrderCreated(
            R.string.your_order_create_success,
            book.dispatchImmediate,
            currentBook.status == 4,
            currentBook,
        )
    }

    fun addPromoCode(code: String, context: Context) {
        showLoading()
        val queries = JSONObject()
        queries.put("promoCode", code)
        // bookFrom is a fixed value here, while makeOrder and callETA send the app name.
        queries.put("bookFrom", "paxApp")
        ViewUtils.launchRequest(viewModelScope, { repository().applyPromo(queries) }, {
            hideLoading()
            if (it.returnCode != 1) {
                errorMessageLiveData.value = context.getString(it.messageCode)
            } else {
                it.response?.apply {
                    // Referral promo types are blanked for eligible referees before the promo
                    // reaches observers.
                    if (isRefereeEligibleCheck() && promoCustomerType?.startsWith("referral") == true) {
                        promoCustomerType = ""
                    }
                    promoCheckLiveData.value = Pair("checkPromotion", this)
                }
            }
        }, onError = {
            handleError()
        })
    }

    fun checkPromoCode(promo: Address, context: Context, auto: Boolean?) {
        if (promo.promotionCode != null) {
            showLoading()
            // The fare request plus promotionCode. If neither a pickup nor a first merchant slot
            // exists, buildEtaRequest returns an empty object and only promotionCode is sent.
            val queries = buildEtaRequest().put("promotionCode", promo.promotionCode)
            ViewUtils.launchRequest(viewModelScope, { repository().checkPromo(queries) }, {
                hideLoading()
                val returnCode = it.returnCode
                if (returnCode != 1) {
                    // With auto set, any refusal just reprices through callETA and shows no
                    // message. Otherwise code 427 gets the profile warning with promo.allValue,
                    // and other codes get their own message.
                    if (auto == true) {
                        callETA(context)
                    } else if (returnCode == 427) {
                        errorMessageLiveData.value =
                            context.getString(R.string.warning_profile_not_verify, promo.allValue)
                    } else {
                        errorMessageLiveData.value = context.getString(it.messageCode)
                    }
                } else {
                    promoCheckLiveData.value = Pair("checkPromotionCode", promo)
                }
            }, onError = {
                handleError()
            })
        }
    }

    fun callETA(context: Context) {
        val tripDetails = tripViewModel.tripDetails.value
        val nearby = serviceType?.let {
            tripDetails?.getVehicleNearByType(it, TripDetails.PricingMode.DELIVERY)
        } ?: return

        val queries = HashMap<String, Any?>()
        // A fresh key from the monotonic clock for each fare request, later reused by makeOrder.
        sessionKey = SystemClock.elapsedRealtimeNanos().toString()
        val mapParams = repository().getTripParams()
        // Missing keys in the trip params map are sent as null values.
        queries["fleetId"] = mapParams["fleetId"]
        queries["userId"] = mapParams["userId"]
        queries["menuId"] = menuId
        queries["bookFrom"] = context.getString(R.string.app_name)
        queries["vehicleTypeId"] = nearby.vehicleType
        // 1 for shop-for-you, 0 for delivery.
        queries["deliveryType"] = if (isShopForYou) 1 else 0
        queries["sessionKey"] = sessionKey
        queries["cashOnPickUp"] = cashOnPickUp

        promo?.apply {
            queries["promoCode"] = promotionCode
        }
        pickupLocation?.apply {
            queries["pickup"] = this
        }
        queries["pickupTime"] = pickupDate?.let { DateFormatter.format(it) } ?: "Now"

        // The merchants list is left out entirely when every slot is empty. Example: only slot 1
        // filled gives one entry with order 2.
        if (merchantStops.any { it != null }) {
            val merchants = arrayListOf<HashMap<String, Any>>()
            merchantStops.forEachIndexed { index, address ->
                if (address != null) {
                    val merchant = address.toMap()
                    merchant["order"] = index + 1
                    val info = menuDataPerStop[index]
                    if (isShopForYou && info != null) {
                        merchant["menuData"] = info
                    }
                    merchants.add(merchant)
                }
            }
            queries["merchants"] = merchants
        }

        if (recipientStops.any { it != null }) {
            val deliveries = arrayListOf<HashMap<String, Any>>()
            recipientStops.forEachIndexed { index, address ->
                if (address != null) {
                    val delivery = address.toMap()
                    delivery["order"] = index + 1
                    val info = menuDataPerStop[index]
                    if (!isShopForYou && info != null) {
                        delivery["menuData"] = info
                    }
                    deliveries.add(delivery)
                }
            }
            queries["recipients"] = deliveries
        }

        // On error eta keeps its previous value, and etaLiveData fires through call() instead of
        // carrying a response.
        ViewUtils.launchRequest(viewModelScope, { repository().fetchEta(queries) }, {
            etaLiveData.value = it
            eta = it
        }, onError = {
            etaLiveData.call()
        })
    }

    fun getMenu(id: String) {
        showLoading()
        // menuId stays set even if this fetch fails; the menu is delivered with postValue.
        this.menuId = id
        ViewUtils.launchRequest(viewModelScope, { repository().fetchMenu(id, getCurrencyIso()) }, {
            hideLoading()
            menuLiveData.postValue(it.data)
        }, onError = {
            handleError()
            menuLiveData.call()
        })
    }

    fun hasSavedCards(): Boolean = repository().hasSavedCards()

    fun getAvailableCards(): List<PaymentCard> {
        return repository().getCards(isLegacyFlow())
    }

    fun getLastFetchTime(): Long {
        return repository().getLastFetchTime()
    }

    fun getTotalBookings(): Int {
        return repository().getTotalBookings()
    }

    fun checkServiceType(changeLocation: ChangeLocation, state: Int) {
        // Types above 1, the recipient stops, go to the picker without a server check.
        if (changeLocation.typeLocation > 1) {
            requestLocationChange(changeLocation, state)
        } else {
            val latLng = changeLocation.location?.latLng ?: return
            val queries = JSONObject()
            val geometric = JSONArray()
            // Longitude comes before latitude, the GeoJSON coordinate order.
            geometric.put(latLng.longitude)
            geometric.put(latLng.latitude)
            queries.put("geo", geometric)
            queries.put("ty", serviceType)
            queries.put("corporateId", getCorporateId())
            queries.put("typeAffiliateId", tripViewModel.typeAffiliateId)
            if (!TextUtils.isEmpty(tripViewModel.diValue)) {
                // di is added only when non-empty and must parse as a JSON array; org.json throws
                // JSONException otherwise.
                queries.put("di", JSONArray(tripViewModel.diValue))
            }
            ViewUtils.launchRequest(viewModelScope, { repository().checkServiceType(queries, false) }, {
                val types =
                    if (it.returnCode == 1) it.result?.vehicleTypes else null
                // Failure 21 goes out when the return code is not 1, no vehicle types come back,
                // or DELIVERY is not among the menu types. result!! is reached only with non-empty
                // types, which needs a result. No error handler is passed.
                if (types.isNullOrEmpty() || !it.result!!.menuTypes.contains(
                        TripDetails.MenuType.DELIVERY
                    )
                ) {
                    failureLiveData.value = 21
                    return@launchRequest
                }
                requestLocationChange(changeLocation, state)
            })
        }
    }

    fun getCurrencyIso(): String {
        val tripDetails = tripViewModel.tripDetails.value
        val currency: JsonElement? = tripDetails?.currency
        val currencyAsJsonObject: JsonObject? = currency?.asJsonObject
        val currencyObject: JsonElement? = currencyAsJsonObject?.get("iso")

        // Falls back to "USD" when trip details, currency or iso is missing. Gson's asJsonObject
        // throws IllegalStateException when currency is not a JSON object.
        return currencyObject?.asString ?: "USD"
    }

    fun getListOutStandingReceipt(): LiveData<PaymentPendingModels?> = liveData {
        showLoading()
        val params = QueryBuilder.buildOutstandingParams(getCurrencyIso())
        val response = ViewUtils.runRequest { repository().fetchOutstandingReceipts(params) }
        hideLoading()
        // Runs when the LiveData is observed. It emits the response, stamped with currency and
        // zone, only when hasOutstanding is true, and null otherwise, including when runRequest
        // gives null.
        if (response?.hasOutstanding(repository().getUserInfo(), getCurrencyIso()) == true) {
            response.response?.mCurrency = getCurrencyIso()
            response.response?.mZoneId = tripViewModel.zoneId
            emit(response)
        } else {
            emit(null)
        }
    }

    fun createCashByRecipientCard(): PaymentCard {
        // A synthetic card built here, not read from the repository, and inserted by
        // selectDefaultCard; its localToken and cardType hold the same string.
        val card = PaymentCard()
        card.localToken = "cashByRecipient"
        card.cardType = "cashByRecipient"
        card.paymentType = 17
        return card
    }

    fun createCashBySenderCard(): PaymentCard {
        val card = PaymentCard()
        card.localToken = "cashBySender"
        card.cardType = "cashBySender"
        card.paymentType = 16
        return card
    }

    fun getListPromoCode(callEta: Boolean, context: Context?) {
        showLoading()
        // On error the fare can still be requested through callETA when callEta is set and a
        // context is given.
        ViewUtils.launchRequest(viewModelScope, { repository().fetchPromoList() }, {
            hideLoading()
            if (isRefereeEligibleCheck()) {
                it.list?.forEach { promo ->
                    if (promo.promoCustomerType?.startsWith("referral") == true) {
                        promo.promoCustomerType = ""
                    }
                }
            }
            promoListLiveData.value = it
        }, onError = {
            if (callEta && context != null) {
                callETA(context)
            }
            handleError()
        })
    }

    fun getNumberOfCompletedBooking() {
        ViewUtils.launchRequest(viewModelScope, { repository().fetchCompletedBookingCount() }, {
            // A null count is stored as 0; isFirstBooking reads this value.
            completedBookings = it.completed ?: 0
        }, onError = {
            completedBookings = 0
        })
    }

    fun uploadFile(data: ArrayList<*>) {
        showLoading()
        // Uploads run on the IO dispatcher, and the result is posted back on Main.
        viewModelScope.launch(Dispatchers.IO) {
            val fileRequest = RequestBody.create("image/png".toMediaType(), "multipart-formdata")
            val uploadResponse = arrayListOf<String>()
            val uploadError = ArrayList<Boolean>()
            data.forEach {
                // Non-File entries and files that no longer exist are skipped without counting as
                // errors.
                val fileData = it as? File ?: return@forEach
                if (fileData.exists()) {
                    val requestFile: RequestBody =
                        RequestBody.create("image/png".toMediaType(), fileData)
                    val body = MultipartBody.Part.createFormData("files", fileData.name, requestFile)
                    try {
                        // The local file is deleted only after its upload succeeds; failed files
                        // stay on disk.
                        uploadResponse.addAll(repository().uploadImage(body, fileRequest))
                        fileData.delete()
                    } catch (e: Throwable) {
                        uploadError.add(true)
                    }
                }
            }
            withContext(Dispatchers.Main) {
                hideLoading()
                // The first value is true when any upload threw, since only true is ever added.
                // The second holds the strings returned by the uploads that succeeded.
                uploadResultLiveData.value = Pair(uploadError.isNotEmpty() && uploadError[0], uploadResponse)
            }
        }
    }

    fun buildEtaRequest(): JSONObject {

        // Uses the pickup, or else the first merchant slot, and returns an empty object when both
        // are missing; the chosen place must have geo.
        val pickupTime = pickupDate?.let { DateFormatter.format(it) } ?: "Now"
        val fleetId = repository().getFleetId()
        var location = pickupLocation
        if (location == null) {
            location = merchantStops[0] ?: return JSONObject()
        }
        // Reads the current card type, the last ETA fare and the card gateway, so its output
        // depends on an earlier callETA.
        return QueryBuilder.buildEta(
            fleetId,
            "",
            pickupTime,
            location.geo!!,
            location.city,
            2,
            ViewUtils.getCardType(selectedCard),
            eta?.response?.etaFare,
            selectedCard?.gateway
        )
    }

    fun findCard(card: String): PaymentMethod? {
        return repository().findCard(card)
    }

    fun showHelp(text: String?) {
    }

    // Polls the booking status 50 times, every 7 seconds
    fun startBookStatusPolling(shouldLoad: Boolean = true) {
        // Does nothing before an order has a bookId. The status is captured once, and every tick
        // reports against that value.
        val bookId = currentBook.bookId ?: return
        val status = currentBook.status
        if (shouldLoad) {
            showLoading()
        }
        timerDisposable?.takeIf { !it.isDisposed }?.dispose()
        // Timing: the first check runs at 7 s and the 50th at 350 s, after which the stream
        // completes. Errors are dropped by the empty handler.
        val poller = Observable.intervalRange(0, 50, 7000, 7000, TimeUnit.MILLISECONDS)
            .subscribe(
                { _ ->
                    checkBook(bookId, status)
                },
                { }
            )
        // Registered with the base class and kept in timerDisposable, so a later call or an order
        // reply can cancel this poller.
        addDisposable(poller)
        timerDisposable = poller
    }

    private fun checkBook(bookId: String, status: Int) {
        val queries = HashMap<String, Any>()
        queries["bookId"] = bookId

        ViewUtils.launchRequest(viewModelScope, { repository().fetchBookStatus(queries) }, {
            // Every reply hides the loading indicator. Replies without code 200 or without a
            // response are ignored, and polling goes on; the other endpoints here treat 1 as
            // success instead.
            hideLoading()
            val response = it.response
            if (it.returnCode != 200 || response == null) {
                return@launchRequest
            }
            repository().updateBook(response)
            orderCreatedLiveData.value = OrderCreated(
                R.string.your_order_create_success,
                response.dispatchImmediate,
                status == 4,
                response
            )
        })
    }

    // ---- What the delivery screens ask of it, each on the member that does the job.

    /** The promo applied to the order. */
    val activePromo: Promo? get() = promo

    /** A booking of the rider waits for its payment (the payment sheet opens instead of add-card). */
    var hasPendingBooking: Boolean = false

    fun applyPromoCode(code: String, context: Context) = addPromoCode(code, context)

    fun loadPromoList(callEta: Boolean, context: Context?) = getListPromoCode(callEta, context)

    fun loadMenu(id: String) = getMenu(id)

    fun getOutstandingReceipts(): LiveData<PaymentPendingModels?> = getListOutStandingReceipt()

    /** An order-created push is handled as the order's own answer. */
    fun handleOrderResponse(context: Context, event: OrderEvent) = onMakeOrderResponse(context, event.response)

    /** The fare request the promo screen checks promos against. */
    fun getParams(): JSONObject = buildEtaRequest()

    /** Removes a recipient (type 2: the first, 3: the second) with its package; the rows are rebuilt. */
    fun removeStop(typeLocation: Int) = requestLocationChange(ChangeLocation(null, typeLocation, null), 0)

    /** A promo for one delivery service makes that service the order's. */
    fun resetServiceType(promoCustomerType: String?) {
        // Nothing changes without trip details, or when the promo type names no delivery vehicle
        // in them.
        val tripDetails = tripViewModel.tripDetails.value ?: return
        if (promoCustomerType != null && tripDetails.getVehicleNearByType(promoCustomerType, TripDetails.PricingMode.DELIVERY) != null) {
            serviceType = promoCustomerType
        }
    }

    /** The rider as the account knows them: the sender's name and phone. */
    fun getUserInfo(): User? = repository().getUserInfo()

    /** How much of an address a stop row shows (0: all of it). */
    fun getShortAddressMode(): Int = 0

    /**
     * This is 0 until getNumberOfCompletedBooking has answered.
     */
    fun getCompletedBookings(): Int = completedBookings

    /** Where the uploaded package photos are served. */
    fun fileUrlPrefix(): String = repository().getServerUrl().orEmpty() + "/api/v3/delivery/files/"

    /** A label the fleet translated; none kept here, so the screens use their own strings. */
    fun getLabel(key: String): CharSequence? = null

    fun getLanguage(): String? = repository().getLanguageCode()

    /**
     * Returns the repository's session id, not the sessionKey field that callETA sets and
     * makeOrder sends.
     */
    fun getSessionKey(): String? = repository().getSessionId()

    /** A warning the fleet configured for key; none kept here, so the screens show their own. */
    fun getWarning(key: String): Warning? = null

    fun getLocale(): java.util.Locale = java.util.Locale.getDefault()
}
