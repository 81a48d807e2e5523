// TEMPORARY SHIM so that the delivery screens build until the cards issue writes the add-card
// screen com.ralvalix.pegasus.ui.card.AddCardActivity. Delete this file when that one exists.
package com.ralvalix.pegasus.ui.card;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import unnamed.AddCardRequest;

public class AddCardActivity extends Activity {
    public static Intent createIntent(Context context, AddCardRequest request) {
        return new Intent(context, AddCardActivity.class).putExtra("request", request);
    }
}
