/*
 * Backs a screen that adds, edits and deletes emergency contacts and lets the user pick a country
 * for the phone number. Countries are loaded once off the main thread, kept in allCountries and
 * published through countries. The default selection comes from the device region's calling code.
 * filterCountries narrows the kept list, and selectCountry stores the pick and sets step to 2. The
 * save, update and delete calls each show progress, send a parameter map through
 * ViewUtils.launchSafely, and hide progress before posting either a result event or an error
 * event.
 */
package unnamed

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.qupworld.coastcab.R
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EmergencyAddViewModel @Inject constructor() : BaseViewModel() {

    val saveResult = SingleLiveEvent<Any>()
    val errorResId = SingleLiveEvent<Int>()
    val deleteResult = SingleLiveEvent<Any>()
    val deleteError = SingleLiveEvent<Any>()
    val countries = SingleLiveEvent<List<Country>>()

    /**
     * Unfiltered list, so filterCountries always searches every country rather than the previous
     * filtered result. It is only changed on the main thread.
     */
    private val allCountries = arrayListOf<Country>()
    val selectedCountry = SingleLiveEvent<Country>()
    val step = SingleLiveEvent<Int>()
    val editCountry = SingleLiveEvent<Country>()


    override fun onAttach(context: Context) {
        super.onAttach(context)
        initCountries(context)
    }

    fun initCountries(context: Context) {
        // Skips the reload when a country is already selected, for example on a later onAttach, so
        // the user's pick is not replaced by the default.
        if (selectedCountry.value != null) return
        loadCountries(context)
    }

    fun loadCountries(context: Context, countryCodeEdit: String? = null) {
        // getCountries runs on Dispatchers.Default. All LiveData writes happen after switching to
        // Main, because setting value must be done on the main thread.
        viewModelScope.launch(Dispatchers.Default) {
            val (countryList, countryMap) = AppUtils.getCountries(context)

            withContext(Dispatchers.Main) {
                allCountries.clear()
                allCountries.addAll(countryList)
                countries.value = countryList

                // An existing selection is kept as is, and a default is only derived when none
                // exists.
                var selected = selectedCountry.value
                if (selected == null) {
                    // Pick the primary country (priority 0) for the device region's calling code
                    val region = AppUtils.getCountryIso(context)
                    // Maps a region to its calling code, for example "US" to 1. countryMap groups
                    // the countries that share that code, and the first one with mPriority 0 is
                    // chosen. If none has priority 0, selected stays null.
                    val countryCode = phoneNumberUtil.getCountryCodeForRegion(region)
                    val list = countryMap[countryCode]
                    if (list != null) {
                        for (c in list) {
                            if (c.mPriority == 0) {
                                selected = c
                                break
                            }
                        }
                    } else {
                        // Used when no countries are grouped under the region's code: the default
                        // comes from app resources instead.
                        val country = context.getString(R.string.country_line)
                        val code = context.resources.getInteger(R.integer.country_num)
                        selected = Country(country, code)
                    }
                }
                selectedCountry.value = selected

                // countryCodeEdit is treated as a region code and resolved the same way. The
                // result goes to editCountry and leaves selectedCountry untouched.
                if (countryCodeEdit != null) {
                    val codeEdit = phoneNumberUtil.getCountryCodeForRegion(countryCodeEdit)
                    val listEdit = countryMap[codeEdit]
                    if (listEdit != null) {
                        for (c in listEdit) {
                            if (c.mPriority == 0) {
                                editCountry.value = c
                                break
                            }
                        }
                    } else {
                        val country = context.getString(R.string.country_line)
                        val code = context.resources.getInteger(R.integer.country_num)
                        editCountry.value = Country(country, code)
                    }
                }
            }
        }
    }

    fun selectCountry(country: Country) {
        selectedCountry.value = country
        setStepTwo()
    }

    fun filterCountries(newText: String) {
        val temp = ArrayList<Country>()
        for (item in allCountries) {
            var name = item.mName
            // Both the name and the query are uppercased with the default locale, so matching
            // ignores case. An empty query matches every country.
            name = name!!.uppercase(Locale.getDefault())
            val text = newText.uppercase(Locale.getDefault())
            if (name.contains(text)) {
                temp.add(item)
            }
        }
        countries.value = temp
    }

    /**
     * Used by both lookups in loadCountries. Property initializers run at construction, so it is
     * set before any method call.
     */
    private val phoneNumberUtil = PhoneNumberUtil.getInstance()
    fun saveContact(phone: Phone, name: String, autoAlert: Boolean) {
        showProgress()
        val params = HashMap<String, Any>()
        params["phone"] = phone
        params["name"] = name
        params["autoAlert"] = autoAlert
        ViewUtils.launchSafely(
            scope = viewModelScope,
            request = { apis.addContact(params) },
            onSuccess = {
                hideProgress()
                saveResult.value = it
            },
            onError = {
                hideProgress()
                var error = R.string.error_server_unavailable
                if (it is ApiException) {
                    // Only these two API codes get specific messages. Any other code, or an error
                    // that is not an ApiException, shows the server-unavailable message.
                    when (it.code) {
                        "PhoneFormatInvalid" -> error = R.string.error_phone_number_invalid
                        "PhoneAlreadyExists" -> error = R.string.error_contact_exist
                    }
                    errorResId.value = error
                } else {
                    errorResId.value = error
                }
            })
    }

    fun setStepTwo() {
        step.value = 2
    }

    fun setStepOne() {
        step.value = 1
    }

    fun updateContact(emergencyContact: ContactItem) {
        showProgress()
        val params = HashMap<String, Any?>()
        // phone must be non-null here. _id identifies which stored contact the server updates.
        params["phone"] = emergencyContact.phone!!
        params["name"] = emergencyContact.name
        params["autoAlert"] = emergencyContact.autoAlert
        params["_id"] = emergencyContact._id
        // On success this also posts to saveResult, so observers handle an update the same way as
        // an add.
        ViewUtils.launchSafely(
            scope = viewModelScope,
            request = {
                apis.updateContact(params)
            },
            onSuccess = {
                hideProgress()
                saveResult.value = it
            },
            onError = {
                hideProgress()
                var resId = R.string.error_server_unavailable
                if (it is ApiException) {
                    when (it.code) {
                        "PhoneFormatInvalid" -> resId = R.string.error_phone_number_invalid
                        "PhoneAlreadyExists" -> resId = R.string.error_contact_exist
                    }
                    errorResId.value = resId
                } else {
                    errorResId.value = resId
                }
            })
    }

    fun deleteContact(id: String) {
        showProgress()
        val params = HashMap<String, Any?>()
        params["_id"] = id
        // On failure the raw error object goes to deleteError, unlike save and update, which post
        // a string resource id.
        ViewUtils.launchSafely(
            scope = viewModelScope,
            request = {
                apis.removeContact(params)
            },
            onSuccess = {
                hideProgress()
                deleteResult.value = it
            },
            onError = {
                hideProgress()
                deleteError.value = it
            })
    }
}
