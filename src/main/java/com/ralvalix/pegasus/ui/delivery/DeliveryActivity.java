/*
 * Runs the delivery order screen: the order form sits in contentFrame, and a non-draggable bottom
 * sheet in cdt_delivery shows one step at a time. The view model's location step drives the sheet:
 * 0 collapses it and restores the title, and 3 opens package details. Steps 1 and 2 open the
 * address form or the package info form once a change-location value arrives. The step must
 * already hold 1 or 2 when that value arrives, otherwise nothing opens. Back presses walk these
 * steps back and, from the top level, ask for confirmation when any stop holds menu data.
 */
package com.ralvalix.pegasus.ui.delivery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ralvalix.pegasus.AppActivity;
import com.qupworld.coastcab.R;
import com.qupworld.lib.ui.QUpBottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AboutSenderRecipientFragment;
import unnamed.DataObserver;
import unnamed.DeliveryViewModel;
import unnamed.FragmentUtils;
import kotlin.jvm.functions.Function0;
import unnamed.PackageDetailsFragment;
import unnamed.PackageInfoFragment;
import unnamed.PlaceOrderDeliveryFragment;
import kotlin.Unit;
import unnamed.ViewIds;
import unnamed.ViewUtils;

public final class DeliveryActivity extends AppActivity<DeliveryViewModel> {

    public static final Companion companion = new Companion();

    /**
     * Stays null when the sheet's behavior is not a QUpBottomSheetBehavior; the show and reset
     * methods then skip expanding or collapsing.
     */
    public QUpBottomSheetBehavior<?> bottomSheetBehavior;

    public static final class Companion {
        public Companion() {}

        /**
         * Puts the source code under "from", plus the promo and service type strings under their
         * own extra keys.
         */
        public final Intent createIntent(Context context, int from, String promoFromFCMDelivery, String serviceType) {
            return new Intent(context, DeliveryActivity.class).putExtra("from", from).putExtra("PromoFromFCMDelivery", promoFromFCMDelivery).putExtra("ServiceTypeFCM", serviceType);
        }
    }

    @Override
    public Class<DeliveryViewModel> getViewModelClass() {
        return DeliveryViewModel.class;
    }

    /**
     * Called from the change-location observer registered in onCreate.
     */
    public static final void forwardLocation(DeliveryActivity deliveryActivity, DeliveryViewModel.ChangeLocation changeLocation) {
        deliveryActivity.showLocationSheet(changeLocation);
    }

    /**
     * Null changes are ignored, and the step is read at call time. Step 1 shows the address form
     * and step 2 the package info form; step 0, step 3 or a null step shows nothing.
     */
    public final void showLocationSheet(DeliveryViewModel.ChangeLocation changeLocation) {
        if (changeLocation != null) {
            Integer value = getViewModel().getLocationStepLiveData().getValue();
            if (value != null && value.intValue() == 1) {
                showAddressSheet(changeLocation);
            } else if (value != null && value.intValue() == 2) {
                showPackageInfoSheet(changeLocation);
            }
        }
    }

    /**
     * The title follows typeLocation: 0 gives about_sender, 1 gives about_merchant, and any other
     * value gives about_recipient. For example, typeLocation 2 fails both tests and lands on
     * about_recipient.
     */
    public final void showAddressSheet(DeliveryViewModel.ChangeLocation changeLocation) {
        int typeLocation = changeLocation.getTypeLocation();
        int titleRes = R.string.about_sender;
        if (typeLocation != 0) {
            titleRes = typeLocation != 1 ? R.string.about_recipient : R.string.about_merchant;
        }
        setTitle(titleRes);
        AboutSenderRecipientFragment aboutSenderRecipientFragment = new AboutSenderRecipientFragment();
        // The draft is set before the fragment is handed to FragmentUtils.addFragment for
        // cdt_delivery; each call passes a new fragment.
        aboutSenderRecipientFragment.setDraft(changeLocation);
        FragmentUtils.addFragment(this, aboutSenderRecipientFragment, R.id.cdt_delivery);
        QUpBottomSheetBehavior<?> qUpBottomSheetBehavior = bottomSheetBehavior;
        if (qUpBottomSheetBehavior != null) {
            qUpBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public final void showPackageInfoSheet(DeliveryViewModel.ChangeLocation changeLocation) {
        setTitle(R.string.package_information);
        PackageInfoFragment packageInfoFragment = new PackageInfoFragment();
        packageInfoFragment.setInfo(changeLocation);
        FragmentUtils.addFragment(this, packageInfoFragment, R.id.cdt_delivery);
        QUpBottomSheetBehavior<?> qUpBottomSheetBehavior = bottomSheetBehavior;
        if (qUpBottomSheetBehavior != null) {
            qUpBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public static final void forwardPackageDetails(DeliveryActivity deliveryActivity) {
        deliveryActivity.showPackageDetailsSheet();
    }

    /**
     * Reached through the step observer when the step becomes 3; it needs no change-location data.
     */
    public final void showPackageDetailsSheet() {
        setTitle(R.string.package_details);
        FragmentUtils.addFragment(this, new PackageDetailsFragment(), R.id.cdt_delivery);
        QUpBottomSheetBehavior<?> qUpBottomSheetBehavior = bottomSheetBehavior;
        if (qUpBottomSheetBehavior != null) {
            qUpBottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Setting step 0 also fires the step observer, which sets the same title and collapses the
     * sheet. In onCreate this runs before the observers are registered, so the title and collapse
     * here are what apply at that point.
     */
    public final void resetSheet() {
        getViewModel().getLocationStepLiveData().setValue(0);
        DeliveryViewModel deliveryViewModel = getViewModel();
        CharSequence label = deliveryViewModel.getLabel("delivery");
        if (label != null && label.length() != 0) {
            setTitle(label);
        } else {
            setTitle(R.string.book_delivery);
        }
        QUpBottomSheetBehavior<?> qUpBottomSheetBehavior = bottomSheetBehavior;
        if (qUpBottomSheetBehavior != null) {
            qUpBottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    public final void showMainContent() {
        // After a rotation or a restore the fragment manager has already put the order form back.
        if (getSupportFragmentManager().findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragment(this, new PlaceOrderDeliveryFragment(), R.id.contentFrame);
        }
    }

    /**
     * Used by the confirm dialog so that leaving goes through the base back handling and skips
     * this class's override, which would show the dialog again.
     */
    public static final void leaveScreen(DeliveryActivity deliveryActivity) {
        deliveryActivity.callSuperOnBackPressed();
    }

    /**
     * Step 2 goes back from package info: with no change value nothing happens. A sender change
     * (type 0) or one that already has package info resets to step 0; otherwise the change goes to
     * requestLocationChange with 1. Steps 1 and 3 reset the sheet. Any other step, including 0 or
     * null, leaves the screen.
     */
    @Override
    public void onBackPressed() {
        boolean z = false;
        Integer value = getViewModel().getLocationStepLiveData().getValue();
        if (value != null && value.intValue() == 2) {
            DeliveryViewModel.ChangeLocation changeLocation = getViewModel().getChangeLocationLiveData().getValue();
            if (changeLocation == null) {
                return;
            }
            // For example, a recipient change of type 2 without package info is sent back to its
            // address step rather than closing the sheet.
            if (changeLocation.getTypeLocation() == 0 || changeLocation.getPackageInfo() != null) {
                resetSheet();
            } else {
                getViewModel().requestLocationChange(changeLocation, 1);
            }
        } else {
            if ((value != null && value.intValue() == 3) || (value != null && value.intValue() == 1)) {
                z = true;
            }
            if (!z) {
                // Confirm before leaving when any stop already holds menu data.
                z = true;
                ArrayList<HashMap<String, Object>>[] menuDataPerStop = getViewModel().getMenuDataPerStop();
                int length = menuDataPerStop.length;
                int i = 0;
                // z stays true at the first non-null stop entry and becomes false once the loop
                // passes the end; an empty array gives false and leaves at once.
                while (true) {
                    if (i >= length) {
                        z = false;
                        break;
                    } else if (menuDataPerStop[i] != null) {
                        break;
                    } else {
                        i++;
                    }
                }
                if (z) {
                    String string = getString(R.string.confirm_change_service);
                    // The screen is left only if the dialog's callback runs; dismissing the dialog
                    // keeps the user on the order form.
                    ViewUtils.showConfirmDialog(this, string, 0, 0, true, null, new Function0() {
                        @Override
                        public Object invoke() {
                            DeliveryActivity.leaveScreen(DeliveryActivity.this);
                            return Unit.INSTANCE;
                        }
                    });
                } else {
                    super.onBackPressed();
                }
            } else {
                resetSheet();
            }
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.delivery_act;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The sheet container must carry a BottomSheetBehavior, since BottomSheetBehavior.from
        // throws IllegalArgumentException otherwise.
        BottomSheetBehavior from = BottomSheetBehavior.from((FrameLayout) findViewById(ViewIds.cdt_delivery));
        if (from instanceof QUpBottomSheetBehavior) {
            QUpBottomSheetBehavior qUpBottomSheetBehavior = (QUpBottomSheetBehavior) from;
            qUpBottomSheetBehavior.setDraggable(false);
            bottomSheetBehavior = qUpBottomSheetBehavior;
        }
        // Starts at step 0 with a collapsed sheet before either observer is attached.
        resetSheet();
        final DeliveryViewModel deliveryViewModel = getViewModel();
        deliveryViewModel.getChangeLocationLiveData().observe(this, new DataObserver<DeliveryViewModel.ChangeLocation>() {
            @Override
            public final void onChanged(DeliveryViewModel.ChangeLocation changeLocation) {
                DeliveryActivity.forwardLocation(DeliveryActivity.this, changeLocation);
            }
        });
        deliveryViewModel.getLocationStepLiveData().observe(this, new DataObserver<Integer>() {
            @Override
            public final void onChanged(Integer num) {
                // Step 0 collapses through the local behavior "from", which works even when
                // bottomSheetBehavior stayed null.
                if (num != null && num.intValue() == 0) {
                    DeliveryViewModel deliveryViewModel = DeliveryActivity.this.getViewModel();
                    CharSequence label = deliveryViewModel.getLabel("delivery");
                    if (label != null && label.length() != 0) {
                        DeliveryActivity.this.setTitle(label);
                    } else {
                        DeliveryActivity.this.setTitle(R.string.book_delivery);
                    }
                    from.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                // Step 3 opens package details directly; steps 1 and 2 wait for a change-location
                // value instead.
                if (num != null && num.intValue() == 3) {
                    DeliveryActivity.forwardPackageDetails(DeliveryActivity.this);
                }
            }
        });
        // The order form is added last, after the sheet and both observers are set up.
        showMainContent();
    }

    private void callSuperOnBackPressed() {
        super.onBackPressed();
    }
}
