/*
 * Hosts the referral screen, switching between an active and an inactive fragment in contentFrame.
 * The initial fragment comes from the view model's availability flag and isReferralActive, later
 * switches follow the state LiveData (0 shows active, any other value inactive), and back in state
 * 1 with a referral available is handed to the view model instead of closing. A campaign id from a
 * notification intent is also forwarded to the view model.
 */
package com.ralvalix.pegasus.ui.refer;

import android.content.Intent;
import android.os.Bundle;

import com.ralvalix.pegasus.AppActivity;
import com.qupworld.coastcab.R;

import dagger.Lazy;

import javax.inject.Inject;

import unnamed.DataObserver;
import unnamed.DateFormatter;
import unnamed.FragmentNavigator;
import unnamed.ReferActiveFragment;
import unnamed.ReferInactiveFragment;
import unnamed.ReferViewModel;
import unnamed.User;

public final class ReferActivity extends AppActivity<ReferViewModel> {
    @Inject
    public Lazy<ReferInactiveFragment> referFragment;

    // Active when flagged active and not past an expiry date marked as expired
    private final boolean isReferralActive() {
        final ReferViewModel viewModel = getViewModel();
        User.RefereeInfo referralInfo = viewModel.getReferralInfo();
        if (referralInfo == null) {
            return false;
        } else {
            String expiryDate = referralInfo.getExpiryDate();
            boolean hasExpiryDate = false, isPastExpiry = false;
            // Expiry is only considered when a non-empty expiry date exists and isExpired is TRUE;
            // a null isExpired counts as not expired.
            if (expiryDate != null && expiryDate.length() > 0) {
                hasExpiryDate = true;
            }
            if (hasExpiryDate && Boolean.TRUE.equals(referralInfo.isExpired())) {
                // Past expiry means the parsed date is earlier than now: a date parsed to 1,000 ms
                // with the clock at 5,000 ms gives -4,000, so the referral is inactive.
                isPastExpiry = DateFormatter.INSTANCE.parse(expiryDate).getTime() - System.currentTimeMillis() < 0;
            }
            if (Boolean.TRUE.equals(referralInfo.isActive()) && !isPastExpiry) {
                return true;
            }
            return false;
        }
    }

    public final void showActiveFragment() {
        FragmentNavigator.show(this, new ReferActiveFragment(), R.id.contentFrame);
    }

    public final void showInactiveFragment() {
        FragmentNavigator.show(this, new ReferInactiveFragment(), R.id.contentFrame);
    }

    @Override
    public void onBackPressed() {
        final ReferViewModel viewModel = getViewModel();
        Integer value = viewModel.getStateLiveData().getValue();
        // A null state falls through to normal back handling, as does state 1 without an available
        // referral.
        if (value != null && value == 1) {
            if (viewModel.isReferralAvailable()) {
                viewModel.navigateBack();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ReferViewModel viewModel = getViewModel();
        viewModel.getStateLiveData().observe(this, new DataObserver<Integer>() {
            @Override
            public final void onChanged(final Integer n) {
                // Null and every value other than 0 show the inactive fragment.
                if (n != null && n == 0) {
                    showActiveFragment();
                } else {
                    showInactiveFragment();
                }
            }
        });
        // Sets the initial fragment directly, needing both availability and isReferralActive; the
        // observer above then replaces it on state changes.
        if (viewModel.isReferralAvailable() && isReferralActive()) {
            showActiveFragment();
        } else {
            showInactiveFragment();
        }
        // When opened from a notification, pass its campaign id on to the view model
        final Intent intent = getIntent();
        String campaignId = null;
        if (intent != null && intent.getBooleanExtra("is_from_notification", false)) {
            campaignId = intent.getStringExtra("campaignId");
            if (!(campaignId == null || campaignId.length() == 0)) {
                viewModel.openCampaign(campaignId);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.refer_act;
    }

    @Override
    public Class<ReferViewModel> getViewModelClass() {
        return ReferViewModel.class;
    }
}
