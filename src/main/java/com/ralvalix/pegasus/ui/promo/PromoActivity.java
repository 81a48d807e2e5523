/*
 * Hosts the promo screen: on creation it sets up the toolbar, shows a PromoFragment in
 * contentFrame if empty, and passes a campaign id from a notification intent to the
 * PromoViewModel. Callers build the launching intent through createIntent, which stores the
 * PromoRequest under the promoIntent extra.
 */
package com.ralvalix.pegasus.ui.promo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvalix.pegasus.AppActivity;
import com.qupworld.coastcab.R;

import unnamed.FragmentNavigator;
import kotlin.jvm.internal.Intrinsics;
import unnamed.PromoFragment;
import unnamed.PromoRequest;
import unnamed.PromoViewModel;

public final class PromoActivity extends AppActivity<PromoViewModel> {

    /**
     * Single shared Companion instance that the static createIntent delegates to.
     */
    public static final Companion Companion = new Companion();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            FragmentNavigator.show(this, new PromoFragment(), R.id.contentFrame);
        }
        // When opened from a notification, pass its campaign id on to the view model
        Intent intent = getIntent();
        String campaignId = null;
        if (intent != null && intent.getBooleanExtra("is_from_notification", false)) {
            campaignId = intent.getStringExtra("campaignId");
            // Both a missing and an empty campaignId skip the call, as does a null view model.
            if (!(campaignId == null || campaignId.length() == 0)) {
                PromoViewModel viewModel = getViewModel();
                if (viewModel != null) {
                    viewModel.openCampaign(campaignId);
                }
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.promo_act;
    }

    @Override
    public Class<PromoViewModel> getViewModelClass() {
        return PromoViewModel.class;
    }

    /** The factory in the static form Kotlin callers use (PromoActivity.createIntent). */
    public static Intent createIntent(final Context context, final PromoRequest promoRequest) {
        return Companion.createIntent(context, promoRequest);
    }

    public static final class Companion {

        public Companion() {
        }

        public final Intent createIntent(final Context context, final PromoRequest promoRequest) {
            // Each null argument fails here before any intent is built; the request's check and
            // its extra both use the name promoIntent.
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(promoRequest, "promoIntent");
            return new Intent(context, PromoActivity.class).putExtra("promoIntent", promoRequest);
        }
    }
}
