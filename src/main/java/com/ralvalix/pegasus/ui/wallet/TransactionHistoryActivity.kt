/*
 * Hosts TransactionHistoryFragment in the contentFrame of its own layout, after initToolbar has
 * set up the toolbar, over a TransactionHistoryViewModel.
 */
package com.ralvalix.pegasus.ui.wallet

import android.os.Bundle
import com.qupworld.coastcab.R
import com.ralvalix.pegasus.AppActivity
import unnamed.FragmentNavigator
import unnamed.TransactionHistoryFragment
import unnamed.TransactionHistoryViewModel

/** Hosts TransactionHistoryFragment: the wallet's transactions, opened from the top-up screen. */
class TransactionHistoryActivity : AppActivity<TransactionHistoryViewModel>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initToolbar()
        // The container is checked rather than savedInstanceState, so a fragment already there,
        // such as one restored after recreation, is kept. FragmentNavigator.show runs only when
        // contentFrame is empty.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentNavigator.show(this, TransactionHistoryFragment(), R.id.contentFrame)
        }
    }

    override fun getLayoutId(): Int = R.layout.transaction_history_act

    override fun getViewModelClass(): Class<TransactionHistoryViewModel> = TransactionHistoryViewModel::class.java
}
