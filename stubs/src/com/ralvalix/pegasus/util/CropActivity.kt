// TEMPORARY SHIM so that the delivery screens build while issue 11 writes the crop screen
// com.ralvalix.pegasus.util.CropActivity (result extras "data" Uri and "file" path). Delete this
// file when that one is in src/main/java.
package com.ralvalix.pegasus.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import java.io.File

class CropActivity : Activity() {
    companion object {
        @JvmStatic
        fun createIntent(activity: Activity, uri: Uri, square: Boolean): Intent =
            Intent(activity, CropActivity::class.java).setData(uri).putExtra("square", square)

        @JvmStatic
        fun createImageUri(context: Context): Uri? = Uri.fromFile(File(context.cacheDir, "photo_${System.currentTimeMillis()}.png"))
    }
}
