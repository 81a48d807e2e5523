/*
 * Receives deep links and always finishes, sending the user back to the screen the activity
 * tracker reports as current. For eight known screen types it starts that screen class again from
 * the application context. Any other tracked AppActivity is started again with the intent it
 * currently holds. With no usable current screen it opens the launcher, unless the incoming scheme
 * is com.example.app.topUpResult, in which case it only finishes.
 */
package com.ralvalix.pegasus.ui.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvalix.pegasus.AppActivity;
import com.ralvalix.pegasus.ui.delivery.DeliveryActivity;
import com.ralvalix.pegasus.ui.food.FoodActivity;
import com.ralvalix.pegasus.ui.intercity.IntercityActivity;
import com.ralvalix.pegasus.ui.launch.LauncherActivity;
import com.ralvalix.pegasus.ui.payment_completed.PaymentCompletedActivity;
import com.ralvalix.pegasus.ui.payment_pending.PaymentPendingActivity;
import com.ralvalix.pegasus.ui.receipt.ReceiptActivity;
import com.ralvalix.pegasus.ui.transport.TransportActivity;
import com.qupworld.coastcab.R;

import unnamed.DeepLinkViewModel;

public final class DeepLinkReceiveActivity extends AppActivity<DeepLinkViewModel> {
    @Override
    public Class<DeepLinkViewModel> getViewModelClass() {
        return DeepLinkViewModel.class;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Read once for the type checks; the fallback branch asks the tracker again only to test
        // for null.
        Context currentActivity = getActivityTracker().getCurrentActivity();
        if (currentActivity instanceof HomeActivity) {
            // These intents are built from the application context and carry none of the incoming
            // link's data or extras.
            startActivity(new Intent(getApplicationContext(), HomeActivity.class));
            finish();
        } else if (currentActivity instanceof TransportActivity) {
            startActivity(new Intent(getApplicationContext(), TransportActivity.class));
            finish();
        } else if (currentActivity instanceof FoodActivity) {
            startActivity(new Intent(getApplicationContext(), FoodActivity.class));
            finish();
        } else if (currentActivity instanceof DeliveryActivity) {
            startActivity(new Intent(getApplicationContext(), DeliveryActivity.class));
            finish();
        } else if (currentActivity instanceof IntercityActivity) {
            startActivity(new Intent(getApplicationContext(), IntercityActivity.class));
            finish();
        } else if (currentActivity instanceof PaymentCompletedActivity) {
            startActivity(new Intent(getApplicationContext(), PaymentCompletedActivity.class));
            finish();
        } else if (currentActivity instanceof ReceiptActivity) {
            startActivity(new Intent(getApplicationContext(), ReceiptActivity.class));
            finish();
        } else if (currentActivity instanceof PaymentPendingActivity) {
            startActivity(new Intent(getApplicationContext(), PaymentPendingActivity.class));
            finish();
        } else {
            // Resume whatever screen is currently open, otherwise fall back to the launcher.
            Intent intent = null;
            if (getActivityTracker().getCurrentActivity() != null) {
                // A tracked screen that is not an AppActivity is handled the same as no screen at
                // all.
                AppActivity appActivity = currentActivity instanceof AppActivity ? (AppActivity) currentActivity : null;
                if (appActivity != null) {
                    intent = appActivity.getIntent();
                }
                if (intent != null) {
                    startActivity(intent);
                    finish();
                    // Returning here skips the launcher fallback below.
                    return;
                }
            }
            // A top-up result link with no screen to return to ends without opening anything.
            if (!"com.example.app.topUpResult".equals(getIntent().getScheme())) {
                startActivity(new Intent(getApplicationContext(), LauncherActivity.class));
            }
            finish();
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.deeplink_receive_act;
    }
}
