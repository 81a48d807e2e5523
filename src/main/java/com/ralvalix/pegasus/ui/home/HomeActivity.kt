/*
 * Builds two tabs and swaps the content fragment on each selection, choosing the fragment by the
 * tab's title text. The listener is attached before the tabs are added, so adding the first tab,
 * which TabLayout selects, already shows the booking fragment. loadHome() starts the loading, and
 * the points appear once they arrive.
 */
package com.ralvalix.pegasus.ui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import unnamed.AccountFragment
import unnamed.BookingFragment
import unnamed.HomeViewModel
import unnamed.visible

/**
 * Home: the booking and account tabs over the data HomeViewModel loads (points, wallet, push
 * subscription). The booking tab is BookingFragment, the account tab AccountFragment.
 */
class HomeActivity : AppActivity<HomeViewModel>() {
    override fun getViewModelClass(): Class<HomeViewModel> = HomeViewModel::class.java

    override fun getLayoutId(): Int = R.layout.home_act

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val tabs = findViewById<TabLayout>(R.id.homeTabs)
        tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.text)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        tabs.addTab(tabs.newTab().setText(R.string.home_tab_booking))
        tabs.addTab(tabs.newTab().setText(R.string.home_tab_account))
        viewModel.points.observe(this) { info ->
            if (info != null) findViewById<TextView>(R.id.tvHomePoints).apply {
                // Available points default to 0 when the answer lacks them. A null info leaves the
                // view hidden or unchanged.
                text = getString(R.string.home_points, (info.response?.points?.available ?: 0).toString())
                visible()
            }
        }
        viewModel.loadHome()
    }

    private fun showTab(title: CharSequence?) {
        // Any title other than the account one, including null, shows the booking fragment. A new
        // fragment is created on every switch, so returning to a tab starts it afresh.
        val tab = if (title == getString(R.string.home_tab_account)) AccountFragment() else BookingFragment()
        // commitNow applies the swap immediately, before the next tab event.
        supportFragmentManager.beginTransaction().replace(R.id.homeContent, tab).commitNow()
    }

    companion object {
        /** from: the screen that sends the user home (kept as the "from" extra). */
        @JvmStatic
        fun newIntent(context: Context, from: String): Intent = Intent(context, HomeActivity::class.java).putExtra("from", from)
    }
}
