/*
 * Lists point records page by page through the view model's getPointHistory. Pages already loaded
 * stay in records, which backs the list adapter. currentPage counts the pages received, and total
 * is the record count the server reports. Choosing another type clears records and restarts from
 * page 1.
 */
package unnamed

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.TextView
import com.qupworld.coastcab.R

/**
 * The point history (PointHistoryActivity), one type at a time ("all", "earn", "redeem"), a page
 * of 20 records per request; "load more" asks for the next page while the type has more records.
 */
class PointHistoryFragment : BaseMvpFragment<PointHistoryViewModel>() {
    private val pageSize = 20
    private var currentPage = 0
    private var total = 0
    private var type = "all"
    private val records = ArrayList<String>()
    private lateinit var adapter: ArrayAdapter<String>

    override fun getLayoutId(): Int = R.layout.point_history_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getString(R.string.point_history))
        adapter = ArrayAdapter(requireContext(), R.layout.point_history_item, R.id.tvRecord, records)
        view.findViewById<ListView>(R.id.lvHistory).adapter = adapter
        view.findViewById<RadioGroup>(R.id.rgType).setOnCheckedChangeListener { _, checkedId ->
            type = when (checkedId) {
                R.id.rbEarn -> "earn"
                R.id.rbRedeem -> "redeem"
                else -> "all"
            }
            records.clear()
            // Resetting currentPage to 0 makes loadPage ask for page 1 of the new type.
            currentPage = 0
            loadPage()
        }
        view.findViewById<View>(R.id.btnLoadMore).setOnSingleClickListener { loadPage() }
        loadPage()
    }

    private fun loadPage() {
        val page = currentPage + 1
        val askedType = type
        // Load more is hidden while a page is in flight, so it cannot be tapped twice for the same
        // page. The answer shows it again only if records remain.
        view?.findViewById<View>(R.id.btnLoadMore)?.gone()
        getViewModel()!!.getPointHistory(page, pageSize, askedType).observe(viewLifecycleOwner) { history ->
            // An answer for a type no longer shown is dropped.
            if (history == null || askedType != type) return@observe
            // currentPage advances only when an answer arrives, so an unanswered request leaves
            // the next load asking for the same page.
            currentPage = page
            total = history.total
            history.list.orEmpty().forEach { records.add(format(it)) }
            adapter.notifyDataSetChanged()
            val view = view ?: return@observe
            view.findViewById<TextView>(R.id.tvEmpty).visibility = if (records.isEmpty()) View.VISIBLE else View.GONE
            // For example, with total 45, pages 1 and 2 give 40 records and the button shows; page
            // 3 brings the count to 45 and hides it.
            view.findViewById<View>(R.id.btnLoadMore).visibility = if (records.size < total) View.VISIBLE else View.GONE
        }
    }

    private fun format(record: PointRecord): String {
        // Redeem records get a minus sign and all others a plus, so a redeem of 50 reads -50.
        val sign = if (record.type == "redeem") "-" else "+"
        val date = record.createdDate?.let { DateFormatter.formatDate(it, false) }.orEmpty()
        return getString(R.string.point_record, sign + record.points, record.description.orEmpty(), date)
    }
}
