/*
 * Backs the screen shown after a trip's payment, where the rider can switch payment method, load
 * the receipt, cards and contacts, rate or skip rating, send an SMS or an SOS, and read settings.
 * Each network action runs through ViewUtils on viewModelScope with a request lambda, a success
 * lambda and an error lambda. Results land in the ClearableLiveData fields, and failures clear
 * them. Actions that call showLoading pair it with hideLoading in both outcomes. The one-line
 * getters pass straight through to the repository with no network call.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import com.google.android.gms.maps.model.LatLng
import javax.inject.Inject
import org.json.JSONArray
import org.json.JSONObject

class PaymentCompletedViewModel @Inject constructor() : BaseViewModel() {

    val ticketDetailLiveData: ClearableLiveData<TicketDetailResponse> = ClearableLiveData()
    val ratingLiveData: ClearableLiveData<RatingResponse> = ClearableLiveData()
    /**
     * Only emitChangePaymentMethod sets this: 1 when the change request succeeds and 0 when it
     * fails, so observers can tell the outcome apart.
     */
    val paymentChangeLiveData: ClearableLiveData<Int> = ClearableLiveData()
    val cardListLiveData: ClearableLiveData<CardListResponse> = ClearableLiveData()
    /**
     * Only skipRate fills this, with the raw skip response, and only when that response reports
     * isSuccessful.
     */
    val stateLiveData: ClearableLiveData<Any> = ClearableLiveData()
    val contactsLiveData: ClearableLiveData<List<ContactItem>> = ClearableLiveData()

    fun clearPayment() {
        repository.clearPaymentData()
    }

    fun emitChangePaymentMethod(bookId: String, paymentType: Int, card: PaymentCard?, flag: Boolean) {
        // The card is stored on the booking locally before the request is sent and stays stored
        // even if the request fails. A null card leaves the stored payment untouched.
        if (card != null) repository.setBookPayment(bookId, paymentType, card.cardMask, card.cardType)
        showLoading()
        val body =
            QueryBuilder.buildPaymentQuery(repository.getFleetId(), bookId, paymentType, card, flag)
        ViewUtils.request(viewModelScope, {
            repository.changePaymentMethod(body)
        }, {
            hideLoading()
            paymentChangeLiveData.value = 1
        }, onError = {
            hideLoading()
            paymentChangeLiveData.value = 0
        })
    }

    fun isPaymentEnabled(): Boolean = repository.isPaymentEnabled()

    fun getBookingDetails(bookId: String) = repository.getBookById(bookId)

    fun isPromoApplied() = repository.isPromoEnabled()

    fun getFavouritePlaces() = repository.getFavoriteRoutes()

    fun getPaymentMethodInfo(method: String) = repository.getPaymentMethod(method)

    fun getBookingAddress(bookId: String) = repository.getBookReceipt(bookId)

    fun isPaymentPending() = repository.isPaymentPending()

    fun getCardNumber() = repository.getCardNumber()

    fun getCardHolder() = repository.getCardHolder()

    fun isRideCompleted() = repository.isRideCompleted()

    /**
     * The query carries the fleet id along with the booking id, as the payment query does.
     */
    fun getTicketDetailFromServer(bookId: String) {
        showLoading()
        val query = HashMap<String, Any?>()
        query["bookId"] = bookId
        query["fleetId"] = repository.getFleetId()
        ViewUtils.request(viewModelScope, {
            repository.fetchTicketDetail(query)
        }, { ticketDetailResponse: TicketDetailResponse ->
            hideLoading()
            // With a null response body the loader hides, but nothing is saved, posted or cleared,
            // so observers keep whatever value they held before.
            ticketDetailResponse.response?.run {
                repository.saveReceipt(this)
                ticketDetailLiveData.postValue(ticketDetailResponse)
            }
        }, onError = {
            hideLoading()
            ticketDetailLiveData.clear()
        })
    }

    fun getSipCallNumber(): String? {
        val settings = repository.getConfigSettings()
        // sipCC is returned only when paxCallCC and passenger.callCCVoip are both true. Missing
        // settings or a missing passenger gives null, which matches canCallVoip.
        return if (settings?.paxCallCC == true && settings.passenger?.callCCVoip == true) settings.sipCC
        else null
    }

    fun canCallVoip(): Boolean {
        val settings = repository.getConfigSettings()
        return settings?.paxCallCC == true && settings.passenger?.callCCVoip == true
    }

    fun canCallMobile(): Boolean {
        val settings = repository.getConfigSettings()
        // Uses the same paxCallCC gate as VoIP calling but checks callCCMobile instead.
        return settings?.paxCallCC == true && settings.passenger?.callCCMobile == true
    }

    /**
     * Returns null whenever isTripActive is false, without asking for ride info.
     */
    fun getActiveRide(): ActiveRide? = if (repository.isTripActive()) {
        repository.getTripSummary()
    } else null

    fun getPassengers() = repository.getPassengerOptions()

    fun getCards(isPaySelection: Boolean): MutableList<PaymentCard?> {
        return repository.getCardList(isPaySelection)
    }

    fun isWalletEnabled(): Boolean = repository.localDataSource.isWalletEnabled()

    fun isChatEnabled(): Boolean = repository.localDataSource.isChatEnabled()

    fun isTripPaid(): Boolean = repository.isTripPaid()

    /**
     * A null wallet-card result counts as not customized.
     */
    fun isCustomizeWallet(): Boolean = repository.getWalletCards()?.customizeWallet == true

    fun getListCardFromServer(latLng: LatLng?) {
        showLoading()
        val query = JSONObject()
        // geo is sent only when a position is given, with longitude first. For example,
        // LatLng(10.0, 106.0) gives geo = [106.0, 10.0].
        latLng?.let { latlng ->
            val array = JSONArray()
            array.put(latlng.longitude)  //longitude
            array.put(latlng.latitude)  //latitude
            query.put("geo", array)
        }
        ViewUtils.requestWithResult(viewModelScope, {
            repository.fetchCards(query)
        }, { cardListResponse ->
            hideLoading()
            cardListLiveData.value = cardListResponse
        }, {
            // This extra callback passes the fetched card response to saveCardResponse, apart from
            // the LiveData update.
            repository.saveCardResponse(it)
        }, {
            hideLoading()
            cardListLiveData.clear()
        })

    }

    fun getContacts() {
        ViewUtils.request(viewModelScope, {
            repository.fetchContacts()
        }, { response ->
            if (response.returnCode == 200) {
                contactsLiveData.value = response.response
            } else contactsLiveData.clear()
        }, onError = {
            contactsLiveData.clear()
        })
    }

    fun getUserName(): String = repository.getUserName()

    fun getUserPhone(): String = repository.getPhoneNumber()

    fun getSupportedTypes() = repository.getTripOptions()

    fun isSmsEnabled(): Boolean = repository.isSynced()

    fun sendSms(bookId: String) {
        val query = HashMap<String, Any>()
        query["bookId"] = bookId
        // Fire-and-forget: there is no loading indicator, and no success or error handling.
        ViewUtils.request(viewModelScope, {
            repository.postSms(query)
        })
    }

    fun rateBooking(
        rating: Int,
        category: Int,
        comment: String,
        ratingID: String
    ) {
        // Only stores the rating through the repository. callApiRating is the method that posts a
        // rating map.
        repository.saveRating(rating, category, comment, ratingID)
    }

    fun closeRating() {
        repository.setRatingClosed(true)
    }

    fun callApiRating(map: HashMap<String, Any>) {
        showLoading()
        ViewUtils.request(viewModelScope, {
            repository.postRating(map)
        }, {
            hideLoading()
            ratingLiveData.value = it
        }, onError = {
            ratingLiveData.clear()
            hideLoading()
        })
    }

    fun callAPISOS(latLng: LatLng, message: String?) {
        val map = QueryBuilder.buildSosQuery(latLng, message)
        ViewUtils.request(viewModelScope, {
            repository.postSos(map)
        })
    }

    fun skipRate(bookId: String) {
        showLoading()
        val map = HashMap<String, Any?>()
        map["bookId"] = bookId
        // If the stored user data has no userId, an empty string is sent instead of null.
        map["userId"] = repository.getUserData()["userId"]
            ?: ""
        ViewUtils.request(viewModelScope, {
            repository.skipRating(map)
        }, {
            // A completed but unsuccessful response goes to onError() just like a failed request,
            // and stateLiveData is not updated.
            when {
                it.isSuccessful -> {
                    hideLoading()
                    stateLiveData.value = it
                }
                else -> {
                    onError()
                }
            }
        }, onError = {
            onError()
        })

    }

    fun removeBook(bookId: String) {
        repository.removeBook(bookId)
    }

    /**
     * Does the same repository lookup as getBookingDetails.
     */
    fun getBooking(bookID: String) = repository.getBookById(bookID)
}
