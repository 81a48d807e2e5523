/*
 * Two pages of the refer screen that share ReferViewModel; the active page shows the referral's
 * expiry date in the default locale's medium date style.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.qupworld.coastcab.R
import java.text.DateFormat
import javax.inject.Inject

/** The refer screen's page for an active referral: until when it runs. */
class ReferActiveFragment @Inject constructor() : BaseMvpFragment<ReferViewModel>() {
    override fun getLayoutId(): Int = R.layout.refer_active_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val expiry = getViewModel()?.getReferralInfo()?.expiryDate
        // No referral info, or an empty date, leaves the label blank instead of parsing.
        view.findViewById<TextView>(R.id.tvReferExpiry).text = if (expiry.isNullOrEmpty()) "" else
            getString(R.string.refer_valid_until, DateFormat.getDateInstance(DateFormat.MEDIUM).format(DateFormatter.parse(expiry)))
    }
}

/** The refer screen's page when there is no active referral. */
class ReferInactiveFragment @Inject constructor() : BaseMvpFragment<ReferViewModel>() {
    /**
     * Only a layout; no data is bound.
     */
    override fun getLayoutId(): Int = R.layout.refer_inactive_frag
}
