/*
 * Shows wallet transactions as RecyclerView rows from an in-memory list that setItems grows page
 * by page and reset empties. Each row shows the description, or the type when there is none, then
 * a signed amount with its currency, then the formatted creation date. A tap passes the
 * description to onMessage, but only for a signed-in user and only when the description is
 * non-empty.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.qupworld.coastcab.R
import java.util.Locale

/**
 * The rows of the wallet's transaction history. Pages are appended (setItems); a signed-in
 * passenger can tap a row to read its description (onMessage).
 */
class TransactionAdapter(
    private val viewModel: TransactionHistoryViewModel,
    private val isUserSignedIn: Boolean,
    private val onMessage: (String) -> Unit
) : RecyclerView.Adapter<TransactionAdapter.Holder>() {
    /**
     * Holds every page loaded so far, in order; rows index straight into it, so its size is the
     * item count.
     */
    private val items = ArrayList<TransactionItem>()

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val type: TextView = view.findViewById(R.id.tvTransactionType)
        val amount: TextView = view.findViewById(R.id.tvTransactionAmount)
        val date: TextView = view.findViewById(R.id.tvTransactionDate)
    }

    /** Appends a page. */
    fun setItems(list: List<TransactionItem>) {
        items.addAll(list)
    }

    /** True while no row is listed: a load that brings nothing then means the history is empty. */
    fun hasMore(): Boolean = items.isEmpty()

    fun reset() {
        items.clear()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.transaction_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = items[position]
        // Only a null description falls back to the type; an empty description is shown as it is.
        holder.type.text = item.description ?: item.type
        // Locale.US keeps a dot as the decimal separator, and %+ always prints a sign: 12.5 with
        // USD gives "+12.50 USD", and -3 gives "-3.00 USD". A null currency leaves a trailing
        // space.
        holder.amount.text = String.format(Locale.US, "%+.2f %s", item.amount, item.currencyISO.orEmpty())
        holder.date.text = item.createdDate?.let { DateFormatter.formatDateTime(it) }.orEmpty()
        holder.itemView.setOnClickListener {
            val message = item.description
            // For guests and for rows without a description, the listener is set but does nothing.
            if (isUserSignedIn && !message.isNullOrEmpty()) onMessage(message)
        }
    }
}
