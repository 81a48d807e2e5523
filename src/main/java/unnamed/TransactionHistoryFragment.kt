/*
 * Shows a paged transaction history list with pull-to-refresh and an empty state. onViewCreated
 * builds the adapter and scroll listener, subscribes to the view model's history LiveData, then
 * requests the first page. Every result arrives through showTransactions, whether it came from the
 * first load, a scroll-triggered load or a refresh. The scroll listener, the refresh handler and
 * showTransactions share the page and loading fields: page is the offset passed to
 * loadTransactionHistory, and loading blocks a second scroll request until results arrive.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvalix.pegasus.ui.wallet.topup.TopupActivity
import com.qupworld.coastcab.R
import com.qupworld.lib.ui.CustomLayoutManager
import com.qupworld.lib.ui.ImageView
import com.qupworld.lib.ui.TextView
import javax.inject.Inject

class TransactionHistoryFragment @Inject constructor() :
    BaseMvpFragment<TransactionHistoryViewModel>() {

    private var adapter: TransactionAdapter? = null

    /**
     * Item offset of the next request. It advances in steps of pageSize rather than by one, and
     * pull-to-refresh resets it to 0.
     */
    private var page = 0
    private val pageSize = 20
    /**
     * Set when a scroll-triggered load is sent and cleared only when a non-empty list arrives, so
     * further scrolling cannot fire duplicate requests meanwhile.
     */
    private var loading = false
    @JvmField
    @Inject
    var topUpAllowed: Boolean? = false

    override fun getLayoutId(): Int = R.layout.transaction_history_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        setToolbarTitle(getString(R.string.transaction_history))
        setupRecyclerView()
        setupSwipeRefresh()
        // Observing before loadFirstPage ensures the first result is received, and binding to
        // viewLifecycleOwner stops updates once the view is destroyed.
        getViewModel()!!.getTransactionHistory()
            .observe(viewLifecycleOwner, object : Observer<TransactionHistory?> {
                override fun onChanged(it: TransactionHistory?) {
                    showTransactions(it)
                }
            })
        loadFirstPage()
    }

    fun loadFirstPage() {
        ViewUtils.show(requireView().findViewById(R.id.pbTransaction))
        getViewModel()?.loadTransactionHistory(
            page,
            pageSize,
        )
    }

    private fun loadMore() {
        ViewUtils.show(requireView().findViewById(R.id.llProgress))
        ViewUtils.hide(requireView().findViewById(R.id.tvNoResultLM))
        getViewModel()?.loadTransactionHistory(
            page,
            pageSize,
        )
    }

    private fun showTransactions(data: TransactionHistory?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeTransactionHistory).isRefreshing =
            false
        ViewUtils.hide(requireView().findViewById(R.id.pbTransaction))
        ViewUtils.hide(requireView().findViewById(R.id.llProgress))
        val list = data?.list
        // A null or empty list leaves the current items in place. The empty view appears only when
        // the adapter also reports hasMore.
        if (!list.isNullOrEmpty()) {
            ViewUtils.hide(requireView().findViewById(R.id.viewEmpty))
            // Clearing the recycled pool before notifyDataSetChanged discards cached holders, so
            // rows are bound on fresh views.
            requireView().findViewById<RecyclerView>(R.id.rvTransactionHistory).recycledViewPool.clear()
            adapter?.setItems(list)
            view?.findViewById<RecyclerView>(R.id.rvTransactionHistory)?.adapter?.notifyDataSetChanged()
            loading = false
        } else if (adapter?.hasMore() == true) showEmptyState()
    }

    fun setupRecyclerView() {
        adapter = TransactionAdapter(getViewModel()!!, getViewModel()?.isUserSignedIn ?: false) { message ->
            activity?.let { ViewUtils.showToast(it, message) }
        }
        requireView().findViewById<RecyclerView>(R.id.rvTransactionHistory).apply {
            this.adapter = this@TransactionHistoryFragment.adapter
            layoutManager = CustomLayoutManager(context)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    if (isAdded) {
                        val listSize = recyclerView.adapter?.itemCount
                        if (listSize != 0) {
                            val visibleItemCount =
                                (recyclerView.layoutManager as CustomLayoutManager).childCount
                            val totalItemCount =
                                (recyclerView.layoutManager as CustomLayoutManager).itemCount
                            val firstVisibleItemPosition =
                                (recyclerView.layoutManager as CustomLayoutManager).findFirstVisibleItemPosition()
                            // The list counts as scrolled to the bottom when the first visible
                            // position plus the visible count equals the total, for example 12 + 8
                            // == 20.
                            if (!loading && totalItemCount == (visibleItemCount + firstVisibleItemPosition)) {
                                val itemCount = recyclerView.adapter?.itemCount
                                // A full previous page means more items may exist. With page 0 and
                                // 20 items, 20 == 0 + 20, so page becomes 20 and the next request
                                // starts there. A short result, such as 35 items against 40, stops
                                // further paging.
                                if (itemCount != null && itemCount == page + pageSize) {
                                    page += pageSize
                                    loading = true
                                    loadMore()
                                }
                            }

                        }
                    }
                }
            })
        }
    }

    fun setupSwipeRefresh() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeTransactionHistory)
            .setOnRefreshListener {
                // Refresh resets the adapter, redraws the list and requests again from offset 0,
                // so loading starts over from the first page.
                ViewUtils.hide(requireView().findViewById(R.id.llProgress))
                page = 0
                adapter?.reset()
                view?.findViewById<RecyclerView>(R.id.rvTransactionHistory)?.recycledViewPool?.clear()
                view?.findViewById<RecyclerView>(R.id.rvTransactionHistory)?.adapter?.notifyDataSetChanged()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeTransactionHistory)
                    .setColorSchemeResources(R.color.colorPrimary)
                getViewModel()!!.loadTransactionHistory(page, pageSize)
            }
    }

    fun showEmptyState() {
        ViewUtils.show(requireView().findViewById(R.id.viewEmpty))
        requireView().findViewById<ImageView>(R.id.imvEmpty)
            .setBackgroundResource(R.drawable.bg_empty_transaction)
        requireView().findViewById<TextView>(R.id.tvNoTransaction)
            .setText(R.string.no_transaction_history)
        // The top-up button is shown only when the injected flag is true. Its click opens
        // TopupActivity and finishes the hosting activity, so pressing back does not return here.
        if (topUpAllowed == true) {
            ViewUtils.show(requireView().findViewById(R.id.btnAction))
            requireView().findViewById<android.widget.TextView>(R.id.btnAction).text = getString(R.string.top_up)
            ViewUtils.setOnClick(requireView().findViewById(R.id.btnAction)) {
                //go to buy e-cash page
                startActivity(TopupActivity.newIntent(requireActivity(), null))
                activity?.finish()
            }
        }
    }
}
