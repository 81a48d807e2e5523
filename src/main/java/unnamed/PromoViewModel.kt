/*
 * Backs the promo screens by calling the repository through ViewUtils on viewModelScope and
 * handing results to observers. Request results go either to the SingleLiveEvent fields or, for
 * points and redeem, to LiveData returned by liveData builders. Referral eligibility is worked out
 * from stored referral and referee info. It decides whether a "referral" customer type is blanked,
 * both in the fetched list and on a promo applied through usePromo.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.qupworld.coastcab.R
import javax.inject.Inject
import org.json.JSONObject

open class PromoViewModel @Inject constructor() : BaseViewModel() {
    val promos = SingleLiveEvent<List<Address>>()
    val promoResponse = SingleLiveEvent<PromoResponse>()
    val errorMessage = SingleLiveEvent<String>()
    val appliedPromo = SingleLiveEvent<Address?>()
    val searchResults = SingleLiveEvent<List<Address>?>()
    val redeemable = SingleLiveEvent<Boolean>()

    /**
     * Reads isReferralPromo, so each access queries the repository again rather than caching.
     */
    private val isReferralEligible: Boolean
        get() = isReferralPromo

    fun addPromoCode(code: String) {
        showLoading()
        // The check sends the entered code together with bookFrom set to "paxApp".
        val queries = JSONObject().apply {
            put("promoCode", code)
            put("bookFrom", "paxApp")
        }
        ViewUtils.launchRequest(
            scope = viewModelScope,
            call = {
                repository().checkPromotionCode(queries)
            },
            onSuccess = { response ->
                hideLoading()
                promoResponse.value = response
            },
            onError = {
                handleRequestError()
            }
        )
    }

    /**
     * True only when the referee reward type is "promo", the referral type is "passenger" and
     * paidByDriver is exactly false; absent referee info yields a null paidByDriver, and absent
     * referral info becomes "", so either case gives false.
     */
    val isReferralPromo: Boolean
        get() {
            val referralType = repository().getReferralInfo()?.referralType ?: ""
            val paidByDriver = repository().getRefereeInfo()?.refereeGet?.paidByDriver
            val isPromoReward = repository().getRefereeInfo()?.refereeGet?.type?.equals("promo") == true
            return isPromoReward && referralType == "passenger" && paidByDriver == false
        }

    /**
     * The block runs once the returned LiveData is observed; loading wraps the request, and
     * whatever runRequest returns is emitted unchanged.
     */
    fun checkRedeem(id: String) = liveData {
        showLoading()
        val map = HashMap<String, Any?>()
        map["type"] = "promotion"
        map["_id"] = id
        val promoResponse = ViewUtils.runRequest {
            repository().redeemPoint(map)
        }
        hideLoading()
        emit(promoResponse)
    }

    fun fetchPromoList() {
        showLoading()
        ViewUtils.launchRequest(
            scope = viewModelScope,
            call = { repository().listPromos() },
            onSuccess = { response ->
                hideLoading()
                val list = response.list
                // Referral promos lose their customer type when the referee reward is a promo
                if (isReferralEligible && list != null) {
                    // The promos are changed in place before posting, so a type such as
                    // "referral_new" reaches observers as "" while other types pass through
                    // untouched.
                    list.forEach { promo ->
                        if (promo.promoCustomerType?.contains("referral") == true) {
                            promo.promoCustomerType = ""
                        }
                    }
                }
                promos.value = list
            },
            onError = {
                handleRequestError()
            }
        )
    }

    /**
     * A missing membership or a null isActive both give false.
     */
    fun hasActiveReferral(): Boolean {
        return repository().getMembership()?.isActive == true
    }

    fun getPointInfo() = liveData {
        emit(
            ViewUtils.runRequest {
                repository().getPointInfo()
            }
        )
    }

    fun getPointList() = liveData {
        emit(
            ViewUtils.runRequest {
                repository().getPointList()
            }
        )
    }

    /** Where the promo icons are served: the images folder of the fleet's server. */
    fun getImageBaseUrl(): String = repository().getServerUrl() + "/images/"

    fun isCardAvailable() = repository().hasCardOnFile()

    /**
     * No loading indicator is shown and no error handler is passed here.
     */
    fun searchPromoCode(code: String) {
        ViewUtils.launchRequest(
            scope = viewModelScope,
            call = { repository().searchPromo(code) },
            onSuccess = { response ->
                searchResults.value = response
            }
        )
    }

    /**
     * When the promo has no promotionCode, nothing is requested and no event is posted.
     */
    fun usePromo(promo: Address, context: Context?, params: String, card: PaymentCard?) {
        if (promo.promotionCode != null) {
            showLoading()
            // params must be JSON object text; promotionCode is added to it, replacing any
            // existing value.
            val newParam = JSONObject(params)
            newParam.put("promotionCode", promo.promotionCode)
            // On a failed request appliedPromo is set to null before the shared error handling
            // runs.
            ViewUtils.launchRequest(
                scope = viewModelScope,
                call = { repository().checkPromotion(newParam) },
                onSuccess = { response ->
                    hideLoading()
                    when (response.returnCode) {
                        427 -> {
                            errorMessage.value = context!!.getString(
                                R.string.warning_profile_not_verify,
                                promo.allValue
                            )
                        }
                        // Return code 1 accepts the promo: its customer type comes from the
                        // response, the same referral blanking as in fetchPromoList applies, and
                        // the promo is posted.
                        1 -> {
                            promo.promoCustomerType = response.response?.promoCustomerType
                            if (isReferralEligible && promo.promoCustomerType?.contains("referral") == true)
                                promo.promoCustomerType = ""
                            appliedPromo.value = promo
                        }
                        431 -> {
                            // The card used for payment is formatted into the mismatch message.
                            val formattedNumber = PaymentCard.format(card, context!!)
                            errorMessage.value = context.getString(R.string.error_promo_not_match_method, formattedNumber)
                        }

                        else -> errorMessage.value = context?.getString(response.messageCode)
                    }
                },
                onError = {
                    appliedPromo.value = null
                    handleRequestError()
                }
            )
        }
    }
}
