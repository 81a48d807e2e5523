/*
 * Shows the booking tab on its own: an AppActivity over HomeViewModel whose only content is a
 * BookingFragment placed in the contentFrame of the placeholder layout.
 */
package com.ralvalix.pegasus.ui.transport;

import android.os.Bundle;

import com.qupworld.coastcab.R;
import com.ralvalix.pegasus.AppActivity;

import unnamed.BookingFragment;
import unnamed.HomeViewModel;

/**
 * The ride booking screen on its own (the deep-link receiver reopens it): the booking tab,
 * BookingFragment, over the home view model.
 */
public class TransportActivity extends AppActivity<HomeViewModel> {
    @Override
    public Class<HomeViewModel> getViewModelClass() {
        return HomeViewModel.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.placeholder_act;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs only on a first start, because after recreation the fragment manager restores
        // the BookingFragment itself. commitNow puts the fragment in place before onCreate
        // returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.contentFrame, new BookingFragment()).commitNow();
        }
    }
}
