/*
 * View model for a phone sign-in screen. It keeps the current step (1 to 4), the selected country
 * and a filterable country list as observable state, and sends login requests through the data
 * manager. On attach it picks a default country: it first restores a saved phone and country, then
 * loads the full list on an IO coroutine and falls back to a region-derived or resource-defined
 * country. A referrer token either logs in directly or triggers a referral lookup whose returned
 * phone is attached before login. verifyPhone turns the API outcome into integer codes emitted
 * through LiveData.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope
import com.google.firebase.iid.FirebaseInstanceId
import com.google.gson.Gson
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.qupworld.coastcab.R
import com.qupworld.lib.library.QUpReferrer
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.Locale

class SignInViewModel @Inject constructor() : BaseViewModel() {

    /**
     * Full, unfiltered country list; filterCountries always rebuilds countryList from it, so it is
     * only replaced as a whole in loadCountries.
     */
    private val countries = ArrayList<Country>()
    /**
     * Current sign-in step, 1 to 4, written only by the setStep methods and read by handleBack.
     */
    val stepState = StateLiveData<Int>()

    val isReady = StateLiveData<Boolean>()
    val countryList = StateLiveData<List<Country>>()
    private val phoneNumberUtil: PhoneNumberUtil = PhoneNumberUtil.getInstance()


    fun setStepThree() {
        stepState.value = 3
    }
    fun setStepOne() {
        stepState.value = 1
    }
    fun setStepTwo() {
        stepState.value = 2
    }
    fun setStepFour() {
        stepState.value = 4
    }

    val selectedCountry = StateLiveData<Country>()
    /**
     * Raw saved-phone array from getSavedPhone, published only when both of its first two entries
     * are present.
     */
    val referrerInfo = StateLiveData<Array<String?>>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // loadCountries returns at once, so isReady is set before the country list and any
        // fallback country arrive on the main thread.
        ensureDefaultCountry(context)
        isReady.value = true
    }

    // Step 1 goes to step 4, steps 2 and 3 go back to step 1; returns false when nothing was handled.
    fun handleBack(): Boolean {
        when (stepState.value) {
            1 -> setStepFour()
            2, 3 -> setStepOne()
            else -> return false
        }
        return true
    }

    fun hasSession(): Boolean = getDataManager().isSignedIn()

    fun getAppConfig(): AppConfig = getDataManager().getFleetSession()

    fun getAccountInfo(): AccountInfo = getDataManager().getUserInfo()

    fun getUser(): User = getDataManager().getUserInfo()

    fun applyReferrer(context: Context): Boolean {
        val token = QUpReferrer.getReferrerData(context)
        // Only a non-empty referral token at index 0 starts the sign-in; an empty one leaves
        // everything untouched and reports false.
        if (!token[0].isNullOrEmpty()) {
            callApiGetUserInfo(context, token)
            return true
        }
        return false
    }

    /**
     * referrerData holds the referral token at 0, a sign-in token at 1 and the car id at 2; with a token
     * present the referral lookup is skipped.
     */
    fun callApiGetUserInfo(context: Context, referrerData: Array<String?>) {
        showLoading()
        var regId: String? = null

        if (AppUtils.isPlayServicesAvailable(context)) {
            try {
                regId = FirebaseInstanceId.getInstance().token
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }

        // The device id is used when Play Services are missing, the token is null or empty, or
        // fetching it threw.
        if (TextUtils.isEmpty(regId)) {
            regId = AppUtils.getDeviceId(context)
        }

        val token = referrerData[1]
        val carId = referrerData[2]
        val lang = getDataManager().getLanguageCode()

        val params = User.buildParams(
            context,
            token,
            carId,
            regId,
            lang,
            AppUtils.getDeviceId(context)
        )

        // A token at index 1 logs in straight away; otherwise the referral token is sent first and
        // its result decides whether login follows.
        if (!referrerData[1].isNullOrEmpty()) {
            sendRequest(params)
        } else {
            params.put("referralToken", referrerData[0])
            ViewUtils.launchRequest(
                viewModelScope,
                call = { getDataManager().referUser(params) },
                onSuccess = { response ->
                    if (response.returnCode == 1) {
                        // A success code without both info and number still drops the referrer
                        // data; the loading indicator is then hidden by the completed callback.
                        if (response.info != null && response.number != null) {
                            QUpReferrer.savePhone(context, response.number, response.country)

                            val phoneObj = JSONObject()
                            phoneObj.put("country", response.country)
                            phoneObj.put("number", response.number)
                            params.put("phone", phoneObj)

                            sendRequest(params)
                        } else {
                            QUpReferrer.clearReferrer(context)
                        }
                    } else {
                        // hideLoading may also run again in completed.
                        hideLoading()
                        QUpReferrer.clearReferrer(context)
                    }
                },
                completed = { hideLoading() }
            )
        }
    }

    fun loadSavedCountry() {
        val info = getDataManager().getSavedPhone()
        if (info[0] != null && info[1] != null) {
            // info[1] is read as a Country JSON; the selection is rebuilt from its name, ISO and
            // code joined with commas, plus mNum.
            val country = Gson().fromJson(info[1], Country::class.java)
            selectedCountry.value = Country(
                "${country.mName},${country.mCountryISO},${country.mCountryCode}",
                country.mNum
            )
            referrerInfo.value = info
        }
    }

    fun loadCountries(context: Context) {
        // getCountries runs off the main thread; the second element of its result maps a numeric
        // calling code to the countries that share it.
        CoroutineScope(Dispatchers.IO).launch {
            val countriesByCode = AppUtils.getCountries(context)
            val list = countriesByCode.first
            val countryCodeList = countriesByCode.second

            // State writes happen back on the main thread, after the list has loaded.
            withContext(Dispatchers.Main) {
                countries.clear()
                countries.addAll(list)
                countryList.value = list

                // An existing selection, such as one restored by loadSavedCountry, is kept.
                var cCountry = selectedCountry.value
                if (cCountry == null) {
                    val isoCode = AppUtils.getCountryIso(context)
                    // For example region "US" gives calling code 1; the first country for code 1
                    // with mPriority 0 is chosen, and if none has priority 0 the selection stays
                    // null.
                    val countryCode = phoneNumberUtil.getCountryCodeForRegion(isoCode)
                    val countryList = countryCodeList[countryCode]
                    if (countryList != null) {
                        for (temp in countryList) {
                            if (temp.mPriority == 0) {
                                cCountry = temp
                                break
                            }
                        }
                    } else {
                        // No country shares the region's calling code, so the country defined in
                        // resources is used.
                        cCountry = Country(context.getString(R.string.country_line), context.resources.getInteger(R.integer.country_num))
                    }
                }
                selectedCountry.value = cCountry
            }
        }
    }

    /** Does nothing once a country has been selected. */
    fun ensureDefaultCountry(context: Context) {
        // Because of this guard, callers that want a fresh default must clear selectedCountry
        // first, as onPermissionsResult does.
        if (selectedCountry.value != null) return
        loadSavedCountry()
        loadCountries(context)
    }

    fun sendRequest(params: JSONObject) {
        // The listener overrides nothing, so no login result is handled in this class.
        getDataManager().login(params, object : RequestCallbacks.Listener {})
    }

    fun resetSession() {
        getDataManager().clearSession()
    }

    fun selectCountry(country: Country) {
        selectedCountry.value = country
        setStepOne()
    }

    fun filterCountries(newText: String) {
        // Matching ignores case by upper-casing both sides with Locale.US, on the name or the code
        // string; "ger" matches "Germany", and empty text keeps every country. A null name or code
        // string throws.
        val newlist = ArrayList<Country>()
        for (temp in countries) {
            val name = temp.mName!!.uppercase(Locale.US)
            val filterText = newText.uppercase(Locale.US)

            if (name.contains(filterText) || temp.mCountryCodeStr!!.uppercase(Locale.US).contains(newText.uppercase(Locale.US))) {
                newlist.add(temp)
            }
        }
        countryList.value = newlist
    }

    fun onPermissionsResult(context: Context, permissions: Array<String>, grantResults: IntArray) {
        // Only the first grant result is checked.
        if (permissions.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            val info = getDataManager().getSavedPhone()
            // With no saved phone, the selection is cleared so ensureDefaultCountry can derive it
            // again, now that the permission is granted.
            if (info[0] == null) {
                selectedCountry.value = null
                ensureDefaultCountry(context)
            }
        }
    }

    fun submitPhone(phone: String, ime: String, token: String, verifyCode: String?, backupVerifyCode: String?, context: Context, promoCode: String?, referral: String?) {
        showLoading()
        val selectedCountry = this.selectedCountry.value
        // Keeps digits only, e.g. "+1 (555) 010-0000" becomes "15550100000".
        val pureNum = phone.replace("[^0-9]".toRegex(), "")

        val params = User.buildParams(context, pureNum, selectedCountry?.mCountryISO, token, getDataManager().getLanguageCode(), ime, promoCode, referral)
        params.put("verifyCode", verifyCode)
        params.put("backupVerifyCode", backupVerifyCode)
        params.put("source", QUpReferrer.getSource(context))

        // The typed phone and the selected country as JSON are saved before the request is sent.
        getDataManager().saveLoginPhone(phone, Gson().toJson(selectedCountry))
        sendRequest(params)
    }

    fun verifyPhone(phone: String, ime: String, verifyCode: String?): LiveData<Int> {
        return liveData {
            showLoading()
            val phoneInfo = HashMap<String, String>()
            val pureNum = phone.replace("[^0-9]".toRegex(), "")
            // Without a selected country an empty ISO is sent.
            val selectedCountryISO = selectedCountry.value?.mCountryISO ?: ""
            phoneInfo["country"] = selectedCountryISO
            phoneInfo["number"] = pureNum

            val request = HashMap<String, Any?>()
            request["phone"] = phoneInfo
            // With a verify code this call checks the code and emits 1; without one it sends ime,
            // saves the returned phone and emits 2.
            if (!verifyCode.isNullOrEmpty()) {
                request["verifyCode"] = verifyCode
            } else {
                request["ime"] = ime
            }

            try {
                val response = getDataManager().verifyPhoneNumber(request, !verifyCode.isNullOrEmpty())
                hideLoading()

                if (!verifyCode.isNullOrEmpty()) {
                    emit(1)
                } else {
                    getDataManager().saveNumber(response.phone)
                    emit(2)
                }
            } catch (ex: Throwable) {
                hideLoading()
                val error = (ex as? ApiException)?.code
                // Known API codes become -2 to -5; any other failure shows a generic error and
                // maps to 0, which is never emitted.
                val result: Int = when (error) {
                    "EXISTED_PHONE" -> -3
                    "PHONE_HAS_BEEN_BIND" -> -4
                    "INVALID_VERIFY_CODE" -> -5
                    "INVALID_PHONE_NUMBER" -> -2
                    else -> {
                        showError()
                        0
                    }
                }
                result.takeIf { it != 0 }?.also { emit(it) }
            }
        }
    }
}
