/*
 * Hosts the payment screen in the card_act layout, filling its contentFrame container with one of
 * two fragments picked from the HomeViewModel state.
 */
package com.ralvalix.pegasus.ui.home.singlemenu;

import android.os.Bundle;

import com.ralvalix.pegasus.AppActivity;
import com.qupworld.coastcab.R;

import unnamed.BaseMvpFragment;
import unnamed.CardFragment;
import unnamed.HomeViewModel;
import unnamed.PaymentFragment;
import unnamed.StripeHelper;

public final class MenuPaymentActivity extends AppActivity<HomeViewModel> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_navigation_payment);
        HomeViewModel viewModel = getViewModel();
        // PaymentFragment is used when the view model reports payment enabled, CardFragment
        // otherwise; the choice is made on each creation but only applied while contentFrame is
        // still empty, so a restored fragment is kept.
        final BaseMvpFragment fragment = viewModel.isPaymentEnabled()
                ? new PaymentFragment() : new CardFragment();
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            StripeHelper.addFragment(getSupportFragmentManager(), fragment, R.id.contentFrame);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.card_act;
    }

    @Override
    public Class<HomeViewModel> getViewModelClass() {
        return HomeViewModel.class;
    }
}
