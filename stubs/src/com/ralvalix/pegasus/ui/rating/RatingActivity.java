// TEMPORARY SHIM so that the delivery receipt builds while issue 13 writes the rating screen
// com.ralvalix.pegasus.ui.rating.RatingActivity (extra "MODEL", a RatingModel). Delete this file
// when that one is in src/main/java: the class then exists twice.
package com.ralvalix.pegasus.ui.rating;

import android.app.Activity;

public class RatingActivity extends Activity {
}
