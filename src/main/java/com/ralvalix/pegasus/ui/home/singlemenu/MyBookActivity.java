/*
 * Hosts the bookings screen: sets the activity title and places a MyBookingsFragment into the
 * contentFrame container of the card_act layout, with HomeViewModel as its view model.
 */
package com.ralvalix.pegasus.ui.home.singlemenu;

import android.os.Bundle;

import com.ralvalix.pegasus.AppActivity;
import com.qupworld.coastcab.R;

import unnamed.HomeViewModel;
import unnamed.MyBookingsFragment;
import unnamed.StripeHelper;

public final class MyBookActivity extends AppActivity<HomeViewModel> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_navigation_activity);
        final MyBookingsFragment myBookingsFragment = new MyBookingsFragment();
        // Adds the fragment only when contentFrame is empty, so a fragment restored after
        // recreation is not covered by a second copy.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            StripeHelper.INSTANCE.addFragment(getSupportFragmentManager(), myBookingsFragment, R.id.contentFrame);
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
