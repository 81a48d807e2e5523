// TEMPORARY SHIM so that the delivery receipt builds while issue 5 writes the home screen
// com.ralvalix.pegasus.ui.home.HomeActivity (extra "from"). Delete this file when that one is in
// src/main/java: the class then exists twice.
package com.ralvalix.pegasus.ui.home;

import android.app.Activity;

public class HomeActivity extends Activity {
}
