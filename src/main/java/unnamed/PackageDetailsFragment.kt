/*
 * Lists, for each stop, a name line and one "title: value" line per filled field, reading stops
 * and fields from the delivery view model.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qupworld.coastcab.R
import javax.inject.Inject

/** The package details of each stop of the order: the stop and the values filled in for it. */
class PackageDetailsFragment @Inject constructor() : BaseMvpFragment<DeliveryViewModel>() {
    override fun getLayoutId(): Int = R.layout.package_details_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vm = getViewModel() ?: return
        val list = view.findViewById<LinearLayout>(R.id.ll_package_details)
        // Shop-for-you orders use the merchant stops, all others the recipient stops; fields are
        // looked up by the stop's index in the chosen list.
        val stops = if (vm.isShopForYou) vm.merchantStops else vm.recipientStops
        stops.forEachIndexed { i, stop ->
            val items = vm.menuDataPerStop[i] ?: return@forEachIndexed
            list.addView(TextView(requireContext()).apply { text = stop?.customerName ?: stop?.address })
            items.forEach { field ->
                list.addView(TextView(requireContext()).apply { text = "${field["title"]}: ${field["fieldValue"] ?: ""}" })
            }
        }
    }
}
