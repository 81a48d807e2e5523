/*
 * Hosts the card screen: on creation it sets up the toolbar, adds the injected CardFragment to
 * contentFrame if empty, and forwards a campaign id from a notification intent to the
 * HomeViewModel. Back always leads to HomeActivity and closes this screen.
 */
package com.ralvalix.pegasus.ui.payment_method;

import android.content.Intent;
import android.os.Bundle;

import com.ralvalix.pegasus.AppActivity;
import com.ralvalix.pegasus.ui.home.HomeActivity;
import com.qupworld.coastcab.R;

import dagger.Lazy;

import javax.inject.Inject;

import unnamed.CardFragment;
import unnamed.HomeViewModel;
import unnamed.StripeHelper;

public final class CardActivity extends AppActivity<HomeViewModel> {
    /**
     * Injected Lazy wrapper; get() builds the fragment on first use, so it is only created when
     * the container needs one.
     */
    @Inject
    public dagger.Lazy<CardFragment> cardFragment;

    @Override
    public void onBackPressed() {
        // getCallingActivity is non-null only when this screen was started for a result; otherwise
        // HomeActivity also receives the extra from=1.
        if (getCallingActivity() != null) {
            startActivity(new Intent(this, HomeActivity.class));
            finish();
        } else {
            startActivity(new Intent(this, HomeActivity.class).putExtra("from", 1));
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            StripeHelper.addFragment(getSupportFragmentManager(), cardFragment.get(), R.id.contentFrame);
        }
        // When opened from a notification, pass its campaign id on to the view model
        Intent intent = getIntent();
        // The notification flag defaults to false, and a missing or empty campaignId is ignored.
        if (intent != null && intent.getBooleanExtra("is_from_notification", false)) {
            String campaignId = intent.getStringExtra("campaignId");
            if (!(campaignId == null || campaignId.length() == 0)) {
                HomeViewModel viewModel = getViewModel();
                if (viewModel != null) {
                    viewModel.openCampaign(campaignId);
                }
            }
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
