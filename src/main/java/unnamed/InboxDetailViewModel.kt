/*
 * Backs the inbox detail screen: marks a message read, deletes inbox entries, loads a detail
 * record and sets the notification flag through the data manager. Network calls run through
 * ViewUtils.launchRequest in viewModelScope. Delete and detail results reach the screen through
 * the SingleLiveEvent fields.
 */
package unnamed

import androidx.lifecycle.viewModelScope

import java.util.ArrayList

import javax.inject.Inject

import org.json.JSONArray
import org.json.JSONObject

class InboxDetailViewModel @Inject constructor() : BaseViewModel() {
    /*===========================================================*
     * LiveData
     *===========================================================*/
    val deleteResultLiveData: SingleLiveEvent<Boolean> = SingleLiveEvent()
    val inboxDetailLiveData: SingleLiveEvent<InboxDetail> = SingleLiveEvent()

    fun isNotificationsEnabled() = getDataManager().isNotificationEnabled()

    /*===========================================================*
     * Public Methods
     *===========================================================*/
    fun markNotificationRead(notification: NotificationItem?) {
        // When notification is null the id is null, and org.json's put then leaves no id key.
        val json = JSONObject()
        json.put("id", notification?._id)
        // Throws if no user is stored.
        val user: User = getDataManager().userInfo!!
        json.put("userId", user.userId)
        // Shows no loading and ignores errors; only success clears the notification flag.
        ViewUtils.launchRequest(viewModelScope, call = {
            getDataManager().readInbox(json)
        }, onSuccess = {
            getDataManager().setNotificationsEnabled(false)
        })
    }

    /**
     * A null list is left out, so two nulls send an empty object.
     */
    fun deleteNotifications(listInbox: ArrayList<String>?, contentId: ArrayList<String>?) {
        val params = JSONObject()
        if (listInbox != null) {
            params.put("listInbox", JSONArray(listInbox))
        }
        if (contentId != null) {
            params.put("contentId", JSONArray(contentId))
        }
        showLoading()
        ViewUtils.launchRequest(viewModelScope, call = {
            getDataManager().deleteListInbox(params)
        }, onSuccess = {
            hideLoading()
            deleteResultLiveData.value = true
        }, onError = {
            hideLoading()
            deleteResultLiveData.value = false
        })
    }

    /**
     * Observers must handle null, which signals a failed load.
     */
    fun fetchInboxDetail(inboxId: String) {
        showLoading()
        ViewUtils.launchRequest(viewModelScope, call = {
            getDataManager().getInboxDetail(inboxId)
        }, onSuccess = { response ->
            hideLoading()
            inboxDetailLiveData.value = response
        }, onError = {
            dismissLoading()
            inboxDetailLiveData.value = null
        })
    }

    fun setNotificationsEnabled(enabled: Boolean) {
        getDataManager().setNotificationsEnabled(enabled)
    }
}
