/*
 * Feeds the delivery receipt screen: settings read from the repository, plus two LiveData streams,
 * one with the e-mail answer and one asking for the report-issue dialog. sendReceipt shows a
 * loader, posts the query and hides the loader on either outcome.
 */
package unnamed

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import org.json.JSONObject
import javax.inject.Inject

/** The delivery receipt's data: the rider's settings it shows, e-mailing it and reporting an issue. */
class ReceiptDeliveryDetailPresenter @Inject constructor() : BaseViewModel() {
    private val sendReceiptResult = MutableLiveData<MailResult>()
    private val reportIssues = MutableLiveData<Boolean>()
    /** The fleet's tip presets (none kept by the store yet: the preset buttons keep their labels). */
    var paymentOptions: List<ConfigModels.RideCompanion>? = null
    /** The rider's active-ride flags, as the booking screens leave them. */
    var activeRide: RequestTaxiResult? = null

    /**
     * Always false, and getTranslation always null: neither reads any setting.
     */
    fun isCardBrandEnabled(): Boolean = false
    fun getTranslation(key: String): String? = null
    /** Times on a 24-hour clock. */
    fun is24Hour(): Boolean = repository().is24Hour()
    /** The server the driver photos and payment icons come from. */
    fun getImageServer(): String? = repository().getServerUrl()
    /** How much of a stop's address its row shows (0: all). */
    fun getShortAddressMode(): Int = 0
    /**
     * Null when there is no user info or profile.
     */
    fun getUserEmail(): String? = repository().getUserInfo()?.profile?.email
    fun getFleetName(): String? = repository().localDataSource.fleetName
    /**
     * Both streams are exposed as read-only LiveData; only this class sets them.
     */
    fun getSendReceiptResultLiveData(): LiveData<MailResult> = sendReceiptResult
    fun getReportIssuesLiveData(): LiveData<Boolean> = reportIssues

    /** Asks for the report-an-issue dialog. */
    fun reportIssue() {
        reportIssues.value = true
    }

    /** E-mails the receipt of bookId to email; the answer (or a failed one) goes to the result. */
    fun sendReceipt(email: String, bookId: String?, type: Int) {
        showLoading()
        // JSONObject drops a key put with null, so a null bookId is left out.
        val query = JSONObject().put("email", email).put("bookId", bookId).put("type", type)
        ViewUtils.launchRequest(viewModelScope, { repository().remoteDataSource.sendMailApp(query) }, {
            hideLoading()
            // A failed call posts MailResult(0), so observers read both outcomes from one stream.
            sendReceiptResult.value = it
        }, onError = {
            hideLoading()
            sendReceiptResult.value = MailResult(0)
        })
    }
}
