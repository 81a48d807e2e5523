// TEMPORARY SHIM so that the delivery screens build until issue 9 writes the place picker
// com.ralvalix.pegasus.ui.location.LocationActivity (result extras "pickup" / "destination").
// Delete this file when that one exists.
package com.ralvalix.pegasus.ui.location

import android.app.Activity
import android.content.Intent
import unnamed.Address2

class LocationActivity : Activity() {
    enum class Type { FROM, TO }

    companion object {
        @JvmStatic
        fun createIntent(activity: Activity, type: Type, pickup: Address2?, destination: Address2?,
                         showPickup: Boolean, showDestination: Boolean, sender: Boolean): Intent =
            Intent(activity, LocationActivity::class.java).putExtra("type", type.name)
                .putExtra("pickup", pickup).putExtra("destination", destination)
    }
}
