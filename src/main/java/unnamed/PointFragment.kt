/*
 * Shows the passenger's membership points and the items they can buy, from the point view model's
 * LiveData. The totals and the expiry line come from getPointInfo, and the redeem rows from
 * getPointList. A redeem goes through checkRedeem; on code 1 both are loaded again so the totals
 * and rows follow the spend.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.ui.pointhistory.PointHistoryActivity

/**
 * The membership points (PointActivity): the points available, earned and redeemed, those about
 * to expire, what the points buy (a redeemed item becomes one of the passenger's promos), and the
 * way to the point history.
 */
class PointFragment : BaseMvpFragment<PointViewModel>() {

    override fun getLayoutId(): Int = R.layout.point_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarTitle(getString(R.string.membership_points))
        view.findViewById<View>(R.id.tvHistory).setOnSingleClickListener {
            startActivity(Intent(requireContext(), PointHistoryActivity::class.java))
        }
        loadPoints()
    }

    private fun loadPoints() {
        val vm = getViewModel()!!
        // Both observers are bound to viewLifecycleOwner, so answers that arrive after the view is
        // destroyed are not delivered.
        vm.getPointInfo().observe(viewLifecycleOwner) { info -> showPoints(info?.response) }
        vm.getPointList().observe(viewLifecycleOwner) { list -> showRedeemables(list?.response.orEmpty()) }
    }

    private fun showPoints(point: Point?) {
        val view = view ?: return
        val summary = point?.points
        // Missing values show as 0.
        view.findViewById<TextView>(R.id.tvPoints).text = (summary?.available ?: 0).toString()
        view.findViewById<TextView>(R.id.tvEarned).text = getString(R.string.points_earned, summary?.earned ?: 0)
        view.findViewById<TextView>(R.id.tvRedeemed).text = getString(R.string.points_redeemed, summary?.redeemed ?: 0)
        val expire = point?.expire
        val tvExpire = view.findViewById<TextView>(R.id.tvExpire)
        // The expiry line appears only when both an amount above 0 and a date are present. An
        // expire entry with 0 points hides it.
        if (expire != null && expire.points > 0 && !expire.date.isNullOrEmpty()) {
            tvExpire.text = getString(R.string.points_expire, expire.points, DateFormatter.formatDate(expire.date!!, false))
            tvExpire.visible()
        } else {
            tvExpire.gone()
        }
    }

    private fun showRedeemables(items: List<RedeemItem>) {
        val container = view?.findViewById<LinearLayout>(R.id.llRedeem) ?: return
        // Old rows are removed first so a reload does not repeat items.
        container.removeAllViews()
        for (item in items) {
            val row = LayoutInflater.from(requireContext()).inflate(R.layout.point_redeem_item, container, false)
            row.findViewById<TextView>(R.id.tvRedeemName).text = getString(R.string.redeem_item, item.name, item.points)
            row.findViewById<Button>(R.id.btnRedeem).setOnSingleClickListener { redeem(item) }
            container.addView(row)
        }
    }

    private fun redeem(item: RedeemItem) {
        // A null _id is sent as an empty string.
        getViewModel()!!.checkRedeem(item._id.orEmpty()).observe(viewLifecycleOwner) { response ->
            when (response?.returnCode) {
                // A missing answer or return code is shown as a failed request.
                null -> ViewUtils.showToast(requireContext(), getString(R.string.error_request))
                1 -> {
                    ViewUtils.showToast(requireContext(), getString(R.string.redeem_done, response.response?.promotionCode))
                    // Reloads both the totals and the item list after a successful redeem.
                    loadPoints()
                }
                // Code 407 is shown as not enough points, and any other code as a refusal.
                407 -> ViewUtils.showToast(requireContext(), getString(R.string.redeem_not_enough_points))
                else -> ViewUtils.showToast(requireContext(), getString(R.string.redeem_refused))
            }
        }
    }
}
