/*
 * Hosts the inbox screen: on creation it titles the screen and puts an InboxFragment into the
 * contentFrame container of the card_act layout, with HomeViewModel as its view model.
 */
package com.ralvalix.pegasus.ui.home.singlemenu;

import android.os.Bundle;

import com.ralvalix.pegasus.AppActivity;
import com.qupworld.coastcab.R;

import unnamed.InboxFragment;
import unnamed.HomeViewModel;
import unnamed.StripeHelper;

public final class MenuInboxActivity extends AppActivity<HomeViewModel> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.title_navigation_inbox);
        final InboxFragment inboxFragment = new InboxFragment();
        // After recreation the fragment manager restores the old fragment, so a new one is added
        // only while the container is empty.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            StripeHelper.addFragment(getSupportFragmentManager(), inboxFragment, R.id.contentFrame);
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
