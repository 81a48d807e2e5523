/*
 * Lists the rate packages, formats each base fare in the adapter's currency and marks the chosen
 * row as activated; the details link calls onInfo.
 */
package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.qupworld.coastcab.R

/** The hourly/daily packages, one row each (name, base fare, a details link); one is selected. */
class RateAdapter(activity: FragmentActivity, private val currencyCode: String, private val onInfo: (RatePackage) -> Unit) :
    ArrayAdapter<RatePackage>(activity, R.layout.rate_item, R.id.tvRateName) {
    /**
     * -1 marks no row; select only stores the index, so rows show it when they are next drawn.
     */
    private var selected = -1

    fun select(position: Int) {
        selected = position
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        val rate = getItem(position)!!
        view.findViewById<TextView>(R.id.tvRateName).text = rate.name
        // A package with no fees in this currency shows a base fare of 0.
        view.findViewById<TextView>(R.id.tvRateFare).text = FormatUtils.formatMoney(currencyCode, rate.feeByCurrencies(currencyCode).basedFee)
        view.findViewById<View>(R.id.tvRateInfo).setOnClickListener { onInfo(rate) }
        view.isActivated = position == selected
        return view
    }
}
