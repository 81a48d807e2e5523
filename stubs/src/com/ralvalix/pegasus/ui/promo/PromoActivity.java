// TEMPORARY SHIM so that the delivery screens build while issue 7 brings in the first commit's
// PromoActivity (src/main/java/com/ralvalix/pegasus/ui/promo/PromoActivity.java). Delete this file
// when that one is off the exclusion list: the class then exists twice.
package com.ralvalix.pegasus.ui.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import unnamed.PromoRequest;

public final class PromoActivity extends Activity {
    public static final Companion Companion = new Companion();

    /** What PlaceOrderDeliveryFragment (Kotlin) calls; the first commit's PromoActivity needs it too. */
    public static Intent createIntent(Context context, PromoRequest promoRequest) {
        return Companion.createIntent(context, promoRequest);
    }

    public static final class Companion {
        public final Intent createIntent(Context context, PromoRequest promoRequest) {
            return new Intent(context, PromoActivity.class).putExtra("promoIntent", promoRequest);
        }
    }
}
