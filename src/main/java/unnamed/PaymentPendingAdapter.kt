/*
 * Binds pending-payment items to list rows that show a booking id, a completion time, an amount
 * and a status label. getView inflates a row only when no recycled view is passed in. It caches
 * the row's four TextViews in a ViewHolder kept as the view's tag, then fills them from the item
 * at that position. Times are formatted with the item's destination time zone and the presenter's
 * time zone, and amounts use the currency given to the constructor.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.qupworld.coastcab.R

class PaymentPendingAdapter(var mContext: Context,
                            private val presenter: PaymentPresenter,
                            private val mCurrency: String) :
        ArrayAdapter<PendingPayments.PendingPaymentItem>(mContext, 0) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var rowView: View? = convertView
        val viewHolder: ViewHolder
        if (rowView == null) {
            viewHolder = ViewHolder()
            // The adapter must be built with an Activity context, because the Activity's layout
            // inflater is used to create each row.
            rowView = (mContext as Activity).layoutInflater.inflate(R.layout.payment_pending_item, parent, false)
            viewHolder.bookIdView = rowView.findViewById(R.id.tvBookId) as TextView
            viewHolder.timeView = rowView.findViewById(R.id.tvTime) as TextView
            viewHolder.amountView = rowView.findViewById(R.id.tvAmount) as TextView
            viewHolder.statusView = rowView.findViewById(R.id.tvStatus) as TextView
            // Keeping the holder as the tag lets recycled rows skip the four findViewById lookups.
            rowView.tag = viewHolder
        } else {
            viewHolder = rowView.tag as ViewHolder
        }

        // bookId and completedTime must be non-null here or the !! throws. A null pendingAmount is
        // shown as 0.0.
        getItem(position)!!.let { pendingItem ->
            viewHolder.bookIdView!!.text = String.format("#%s", pendingItem.bookId!!)
            viewHolder.timeView!!.text = DateFormatter.format(pendingItem.completedTime!!, pendingItem.timeZoneDestination, presenter.timeZone())
            viewHolder.amountView!!.text = CurrencyFormatter.format(mCurrency, pendingItem.pendingAmount ?: 0.0)
            // Any other status, including null, clears the label so that a recycled row does not
            // keep the previous item's status text.
            when (pendingItem.paymentStatus) {
                "pending" -> {
                    viewHolder.statusView!!.setText(R.string.pending_payment)
                }
                "partial" -> {
                    viewHolder.statusView!!.setText(R.string.partial_payment)
                }
                else -> {
                    viewHolder.statusView!!.text = ""
                }
            }
        }

        return rowView!!
    }

    inner class ViewHolder {
        var bookIdView: TextView? = null
        var timeView: TextView? = null
        var amountView: TextView? = null
        var statusView: TextView? = null
    }
}
