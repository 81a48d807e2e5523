// TEMPORARY SHIM so that the delivery screens build while issue 10 writes the booking screen
// com.ralvalix.pegasus.ui.book.detail.MyBookDetailActivity (extra "bookId"). Delete this file when
// that one is in src/main/java: the class then exists twice.
package com.ralvalix.pegasus.ui.book.detail;

import android.app.Activity;

public class MyBookDetailActivity extends Activity {
}
