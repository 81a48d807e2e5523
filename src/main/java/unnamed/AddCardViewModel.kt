/*
 * Backs the card-adding screen by forwarding card validation, saving, default selection and email
 * updates to the data manager. It runs the union check, the token create and update, and the
 * client-secret fetch through ViewUtils.launchRequest in viewModelScope. Every request except
 * setting the default card shows loading first. Results reach the screen only through the
 * SingleLiveEvent fields, so callers observe those fields rather than reading return values.
 */
package unnamed

import androidx.lifecycle.viewModelScope

import javax.inject.Inject

import org.json.JSONObject

class AddCardViewModel @Inject constructor() : BaseViewModel() {
    /*===========================================================*
     * LiveData
     *===========================================================*/
    val creditTokenLiveData: SingleLiveEvent<CreditToken> = SingleLiveEvent()
    /**
     * Carries 1 or 0 only; a failed request also gives 0, so observers cannot tell a rejected card
     * from an error.
     */
    val unionStatusLiveData: SingleLiveEvent<Int> = SingleLiveEvent()
    val messageLiveData: SingleLiveEvent<String> = SingleLiveEvent()
    val clientSecretLiveData: SingleLiveEvent<String> = SingleLiveEvent()

    /**
     * Read from the data manager on every access, with no copy kept here.
     */
    val sessionToken: String
        get() = getDataManager().getSessionToken()

    val user: User?
        get() = getDataManager().userInfo

    /*===========================================================*
     * Public Methods
     *===========================================================*/
    fun validateCard(creditCard: PaymentCard): Boolean {
        return getDataManager().isCreditCardValid(creditCard)
    }

    /**
     * Fire and forget: there are no callbacks and no loading, so the screen never learns the
     * outcome.
     */
    fun callSocketSetDefaultCard(queries: JSONObject) {
        ViewUtils.launchRequest(viewModelScope, call = {
            getDataManager().setCardDefault(queries)
        })
    }

    /**
     * A returnCode of 200 with response false gives 0, the same value an onError call gives.
     */
    fun checkUnion(map: HashMap<String, Any>) {
        showLoading()
        ViewUtils.launchRequest(viewModelScope, call = {
            getDataManager().checkUnionpayCard(map)
        }, onSuccess = { response ->
            hideLoading()
            // 1 when the union check passed, 0 otherwise
            if (response.returnCode == 200 && response.response) {
                unionStatusLiveData.value = 1
            } else {
                unionStatusLiveData.value = 0
            }
        }, onError = {
            dismissLoading()
            unionStatusLiveData.value = 0
        })
    }

    /**
     * The created token goes to creditTokenLiveData, which updateCreditToken also feeds.
     */
    fun createCreditToken(queries: JSONObject) {
        showLoading()
        ViewUtils.launchRequest(viewModelScope, call = {
            getDataManager().createCreditToken(queries)
        }, onSuccess = { response ->
            hideLoading()
            creditTokenLiveData.postValue(response)
        }, onError = {
            dismissLoading()
        })
    }

    fun saveCard(creditCard: PaymentCard) {
        getDataManager().saveCreditCard(creditCard, null)
    }

    /**
     * Only the affiliate flag shapes the request: true sends type "affiliate" and false sends an
     * empty type.
     */
    fun fetchClientSecret(isAffiliate: Boolean) {
        showLoading()
        val map = HashMap<String, Any>()
        map["type"] = if (isAffiliate) "affiliate" else ""
        ViewUtils.launchRequest(viewModelScope, call = {
            getDataManager().getClientSecret(map)
        }, onSuccess = { result ->
            clientSecretLiveData.value = result.response?.clientSecret
        }, onError = {
            dismissLoading()
        })
    }

    fun getPaymentMethod(method: String): PaymentMethod? {
        return getDataManager().getPaymentMethod(method)
    }

    fun hasSavedCard(): Boolean = getDataManager().hasCardOnFile()

    fun updateEmail(email: String) {
        // Returns quietly when no user is stored; otherwise it changes the stored user object and
        // saves it back.
        val user = this.user ?: return
        user.email = email
        getDataManager().saveUserInfo(user)
    }

    /**
     * Shares creditTokenLiveData with createCreditToken, so observers cannot tell a created token
     * from an updated one.
     */
    fun updateCreditToken(queries: JSONObject) {
        showLoading()
        ViewUtils.launchRequest(viewModelScope, call = {
            getDataManager().updateCreditToken(queries)
        }, onSuccess = { response ->
            hideLoading()
            creditTokenLiveData.value = response
        }, onError = {
            dismissLoading()
        })
    }
}
