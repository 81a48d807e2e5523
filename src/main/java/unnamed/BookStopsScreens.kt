/*
 * Two small screens read a booking from the store by the host activity's "bookId" extra and fill
 * the same book_stops_frag row list, each through a view model that only forwards getBookById to
 * the repository. The location screen lets listLocationItems and addLocationViews build the place
 * rows. The update screen adds plain TextViews for the status text, the formatted pickup time and
 * the pickup address. A booking that is not found leaves either screen with just its title.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.qupworld.coastcab.R
import javax.inject.Inject

/** The booking of the screen's "bookId" extra, from the store. */
class BookLocationViewModel @Inject constructor() : BaseViewModel() {
    fun getBookById(bookId: String): Book? = repository.getBookById(bookId)
}

/** The booking being updated (BookUpdateActivity, mode 1). */
class BookUpdateViewModel @Inject constructor() : BaseViewModel() {
    fun getBookById(bookId: String): Book? = repository.getBookById(bookId)
}

/** A booking's places in order: pickup, each extra destination, then the destination. */
class BookLocationFragment : BaseMvpFragment<BookLocationViewModel>() {
    override fun getLayoutId() = R.layout.book_stops_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.book_locations)
        // A missing extra is looked up as an empty id rather than passing null to the repository.
        val book = viewModel.getBookById(requireActivity().intent.getStringExtra("bookId") ?: "") ?: return
        book.listLocationItems().addLocationViews(view.findViewById<LinearLayout>(R.id.llStops), rate = 0)
    }
}

/** The booking being updated: its status and pickup time. */
class BookUpdateFragment : BaseMvpFragment<BookUpdateViewModel>() {
    override fun getLayoutId() = R.layout.book_stops_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.book_update)
        val book = viewModel.getBookById(requireActivity().intent.getStringExtra("bookId") ?: "") ?: return
        val rows = view.findViewById<LinearLayout>(R.id.llStops)
        // statusString 0 means no string resource, so that row is left out; listOfNotNull also
        // drops a null time or address.
        val status = book.statusString.takeIf { it != 0 }?.let { getString(it) }
        listOfNotNull(status, DateFormatter.format(book.pickUpTime, book.pickup?.timezone, false), book.pickup?.let { AddressFormatter.format(it) })
            .forEach { rows.addView(TextView(requireContext()).apply { text = it; setPadding(0, 12, 0, 12) }) }
    }
}
