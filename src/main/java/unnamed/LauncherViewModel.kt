/*
 * Checks the stored fleet code with the server and, if it is valid, builds and sends the login
 * request from the saved user. Failures show up as integer codes on errorCode. checkFleetCode
 * stores the location that submitLogin later adds as geo, so calling submitLogin on its own sends
 * whatever location was stored last. Remote config and log-level requests run on a new IO scope,
 * not on viewModelScope.
 */
package unnamed

import android.content.Context
import android.location.Location
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONObject

class LauncherViewModel @Inject constructor(): BaseViewModel(){
    val errorCode = SingleLiveEvent<Int>()
    val user: User?
        get() = repository().getUserInfo()
    val isLoggedIn
        get() = repository().isLoggedIn()
    /**
     * Set only by checkFleetCode and read by submitLogin.
     */
    private var location: Location? = null
    val serverUrl: String
        get() = repository().getServerUrl()

    private fun saveConfig(domains: RouteResult?) {
        repository().saveDomainConfig(domains)
    }

    fun checkFleetCode(context: Context, location: Location?) {
        this.location = location
        val fleetId = repository().getFleetCode()
        // An empty fleet code stops here with -2 and makes no network call.
        if(TextUtils.isEmpty(fleetId)){
            errorCode.value = -2
        }else {
            val countryRegion = AppUtils.getCountryRegion(context)
            launchRequest(viewModelScope, {
                repository().checkFleetCode(serverUrl, fleetId, countryRegion, location, "coastcab_p")
            }, {
                hideLoading()
                // Null or invalid data gives 12; only valid data goes on to login.
                if (it.getData() == null || !it.getData()!!.isValid()) {
                    errorCode.value = 12
                } else {
                    submitLogin(context)
                }
            }, errorBlock = {
                errorCode.value = -1
            })
        }
    }

    fun submitLogin(context: Context){
        val user = repository().getUserInfo()
        if(user == null){
            errorCode.value = 3
        }else{
            val jsonObject = user.getUserLogin(context)
            val fleet = repository().getFleetCode()
            // When the fleet has changed, the reLogin and verifyCode keys are dropped, the new
            // fleetId is sent, notifications are turned back on and stored data is cleared.
            if(user.fleetId != fleet){
                jsonObject.remove("reLogin")
                jsonObject.remove("verifyCode")
                jsonObject.putValue("fleetId", fleet)
                repository().setNotificationsEnabled(true)
                repository().clearAllData()
            }
            location?.let { loc ->
                val data = ArrayList<Double>()
                // Coordinates are added in longitude, latitude order.
                data.add(loc.longitude)
                data.add(loc.latitude)
                jsonObject.put("geo", JSONArray(data))
            }
            requestLogin(jsonObject)
        }
    }

    fun getConfigRemote(){
        launchRequest(CoroutineScope(Dispatchers.IO), {
            repository().getConfigRemote("coastcab_p")
        }, successBlock = {
            if(it.reset){
                saveConfig(null)
            }else{
                saveConfig(it)
            }
        })
    }

    fun loadConfig(){
        val fleetId = repository().getFleetCode()
        launchRequest(CoroutineScope(Dispatchers.IO), {
            repository().sendLogLevel(fleetId)
        }, successBlock = {
            ConfigUtils.updateLevel(it.level, false)
        })
    }

    fun requestLogin(jsonObject: JSONObject){
        // Sends the login with an empty listener, so nothing here reacts to its result.
        repository().login(jsonObject, object : RequestCallbacks.Listener {})
    }
}
