/*
 * Saves, edits and deletes a user's named places through the repository and reports results
 * through one-shot EventLiveData fields that the screen observes. Each call shows loading before
 * the request and hides it on both success and error. After a successful save or removal it
 * refreshes the trip state of the injected TripViewModel, so other trip screens pick up the
 * changed place list.
 */
package unnamed

import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.qupworld.coastcab.R

import javax.inject.Inject

class PlaceDetailViewModel @Inject constructor(private val tripViewModel: TripViewModel) : BaseViewModel() {
    val locationLiveData: EventLiveData<Address> = EventLiveData()
    val addPlaceError: EventLiveData<Int> = EventLiveData()
    val removePlaceResult: EventLiveData<Any> = EventLiveData()
    val removePlaceError: EventLiveData<Int> = EventLiveData()

    fun addPlace(location: Address, typeAddress: Address.AddressType, name: String) {
        showLoading()
        // Null address fields are sent as empty strings, so every key is present in the request
        // body.
        val data = HashMap<String, Any>()
        data["type"] = typeAddress.value
        data["name"] = name
        data["city"] = location.city ?: ""
        data["cityName"] = location.cityName ?: ""
        data["from"] = location.from ?: ""
        data["country"] = location.country ?: ""
        // The state key carries the location's zoneId.
        data["state"] = location.zoneId ?: ""
        data["zipCode"] = location.zipCode ?: ""
        data["geo"] = location.geo ?: ""
        data["address"] = location.address ?: ""
        // addressDetails is converted to a Gson tree so it nests as a JSON object in the payload
        // instead of as a string.
        data["addressDetails"] = Gson().toJsonTree(location.addressDetails)

        launchRequest(viewModelScope, requestBlock = {
            if (location.id.isNotEmpty()) {
                data["id"] = location.id
                repository.editPlace(data)
            } else {
                repository.addPlace(data)
            }
        }, successBlock = {
            hideLoading()
            tripViewModel.tripState().refresh()
            locationLiveData.value = it.response
        }, errorBlock = {
            hideLoading()
            if (it is ApiException) {
                // Only these three API codes get their own message. Any other code, and any
                // failure that is not an ApiException, shows the server-unavailable string.
                when (it.code) {
                    "HomeAlreadyExists" -> {
                        addPlaceError.value = R.string.home_already_exists
                    }
                    "WorkAlreadyExists" -> {
                        addPlaceError.value = R.string.work_already_exists
                    }
                    "NameIsRequired" -> {
                        addPlaceError.value = R.string.name_is_required

                    }
                    else -> {
                        addPlaceError.value = R.string.error_server_unavailable
                    }
                }
            } else {
                addPlaceError.value = R.string.error_server_unavailable
            }
        })
    }

    fun removePlace(id: String) {
        showLoading()
        val data = HashMap<String, Any>()
        data["id"] = id
        // Removal always sends the OTHER type, whatever kind of place the id refers to.
        data["type"] = Address.AddressType.OTHER.value

        launchRequest(viewModelScope, requestBlock = {
            repository.removePlace(data)
        }, successBlock = {
            hideLoading()
            removePlaceResult.value = it
            tripViewModel.tripState().refresh()
        }, errorBlock = {
            hideLoading()
            removePlaceError.value = R.string.error_server_unavailable
        })
    }
}
