/*
 * Loads the first page of the rider's bookings and lists them. The view model shows a loading
 * state and asks the repository for one page. It then saves the result to the store and posts it
 * to LiveData. The fragment observes that LiveData, replaces the adapter on every update and
 * toggles the empty view. Tapping a row sends a completed booking without delivery info to its
 * receipt, and every other booking to the detail screen with the bookId extra.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity
import com.ralvalix.pegasus.ui.receipt.ReceiptActivity
import javax.inject.Inject

/** The rider's bookings from the server (kept in the store, where a booking's screen reads it). */
class MyBookingsViewModel @Inject constructor() : BaseViewModel() {
    private val bookings = MutableLiveData<List<Book>>()

    fun getBookings(): LiveData<List<Book>> = bookings

    fun loadBookings(page: Int, size: Int) {
        showLoading()
        launchRequest(viewModelScope, { repository.getListBookings(page, size) }, {
            hideLoading()
            // Saved before it is posted, so a screen opened from a row already finds the booking
            // in the store.
            repository.saveBooks(it)
            bookings.value = it
        })
    }
}

/** My bookings (MyBookActivity): one row a booking; a row opens its screen (a finished trip: its receipt; a finished delivery's is on its own screen) with extra "bookId". */
class MyBookingsFragment : BaseMvpFragment<MyBookingsViewModel>() {
    override fun getLayoutId() = R.layout.my_bookings_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.rvBookings)
        val empty = view.findViewById<View>(R.id.tvEmpty)
        list.layoutManager = LinearLayoutManager(requireContext())
        viewModel.getBookings().observe(viewLifecycleOwner) { books ->
            list.adapter = BookingsAdapter(books)
            if (books.isEmpty()) empty.visible() else empty.gone()
        }
        // Pages are numbered from 1 here; only the first PAGE_SIZE bookings are fetched.
        viewModel.loadBookings(1, PAGE_SIZE)
    }

    private fun open(book: Book) {
        // Example: a completed booking that has deliveryInfo goes to the detail screen, not the
        // receipt.
        startActivity(if (book.status == Book.STATUS_COMPLETED && book.deliveryInfo == null) ReceiptActivity.newIntent(requireContext(), book.bookId)
            else Intent(requireContext(), MyBookDetailActivity::class.java).putExtra("bookId", book.bookId))
    }

    private inner class BookingsAdapter(private val books: List<Book>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemCount() = books.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.my_booking_item, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val book = books[position]
            val row = holder.itemView
            row.findViewById<TextView>(R.id.tvItemTime).text = DateFormatter.format(book.pickUpTime, book.pickup?.timezone, false)
            // Uses the ride's pickup first, else the delivery's pickup address; when both are
            // null, the text is set to null.
            row.findViewById<TextView>(R.id.tvItemPickup).text = (book.pickup ?: book.deliveryInfo?.pickup?.address)?.let { AddressFormatter.format(it) }
            // statusString holds a string resource id; 0 means none and leaves the status text
            // null.
            row.findViewById<TextView>(R.id.tvItemStatus).text = book.statusString.takeIf { it != 0 }?.let { getString(it) }
            row.setOnClickListener { open(book) }
        }
    }

    companion object {
        const val PAGE_SIZE = 20
    }
}
