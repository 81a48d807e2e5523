/*
 * Renders each service row with its name and a fee formatted in the given currency. Rows are
 * recycled through a ViewHolder kept in each view's tag. The resource id passed to ArrayAdapter is
 * 0 because getView inflates its own layout.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.qupworld.coastcab.R

class AdditionalServicesAdapter(
    mContext: Context,
    private val currency: String
) : ArrayAdapter<ServiceItem>(mContext, 0) {
    /**
     * Kept so that getView can cast it to Activity; any other Context makes the cast throw
     * ClassCastException.
     */
    private val context: Context = mContext

    override fun getView(position: Int, view: View?, parent: ViewGroup): View {
        val mView: View
        val holder: ViewHolder
        // A null view means a fresh row, so its TextViews are looked up once and cached in the
        // tag; a recycled row reads them back from the tag.
        if (view == null) {
            holder = ViewHolder()
            mView = (context as Activity).layoutInflater
                .inflate(R.layout.additional_services_completed_item, parent, false)
            holder.setName(mView.findViewById<View>(R.id.tvAddlServiceName) as TextView)
            holder.setValue(mView.findViewById<View>(R.id.tvAddlServiceValue) as TextView)
            mView.tag = holder
        } else {
            mView = view
            holder = mView.tag as ViewHolder
        }
        // A null item leaves the row as it was, so a recycled row keeps its previous text.
        val serviceItem = getItem(position)
        if (serviceItem != null) {
            // compulsory services are marked with an asterisk
            if (StringChecks.containsText(serviceItem.type, "Compulsory", false)) {
                holder.getName()!!.text = serviceItem.name + "*"
            } else {
                holder.getName()!!.text = serviceItem.name
            }
            val fee: String = PriceFormatter.format(currency, serviceItem.fee)
            holder.getValue()!!.text = fee
        }
        return mView
    }

    /**
     * Both fields are set once when a row is inflated, so the getters return non-null for any row
     * built by getView.
     */
    internal inner class ViewHolder {
        var nameView: TextView? = null
        var valueView: TextView? = null

        fun getValue(): TextView? = valueView

        fun getName(): TextView? = nameView

        fun setValue(view: TextView) {
            valueView = view
        }

        fun setName(view: TextView) {
            nameView = view
        }
    }
}
