/*
 * Decodes the picture behind the caller's Uri into one Bitmap held by the activity and shows it.
 * On Done it writes either that bitmap or its centred square to a fresh PNG in the cache. Cancel,
 * a missing Uri or an undecodable image ends with RESULT_CANCELED. The companion builds the start
 * intent and creates the cache files and FileProvider Uris that callers hand to the camera.
 */
package com.ralvalix.pegasus.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.qupworld.coastcab.R
import java.io.File

/**
 * Crops a picture: shows the image of the "uri" extra; Done keeps its centre square (when "square")
 * or all of it, writes it as PNG, and returns RESULT_OK with "data" (the file's Uri) and "file" (its path).
 */
class CropActivity : AppCompatActivity() {
    private var bitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.crop_activity)
        val uri = intent.getParcelableExtra<Uri>(EXTRA_URI)
        // use closes the stream once decoding ends. A missing extra, a null stream or an image
        // BitmapFactory cannot decode all leave bitmap null. After recreation the Uri is decoded
        // again.
        bitmap = uri?.let { u -> contentResolver.openInputStream(u)?.use { BitmapFactory.decodeStream(it) } }
        if (bitmap == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            // return stops the buttons being wired up on a finishing activity that has nothing to
            // crop.
            return
        }
        findViewById<ImageView>(R.id.imvCrop).setImageBitmap(bitmap)
        findViewById<android.view.View>(R.id.btnCropDone).setOnClickListener { done() }
        findViewById<android.view.View>(R.id.btnCropCancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun done() {
        val source = bitmap ?: return
        val cropped = if (intent.getBooleanExtra(EXTRA_SQUARE, false)) {
            val side = minOf(source.width, source.height)
            // Takes the largest centred square: for 1200×800, side is 800, the x offset is
            // (1200-800)/2 = 200 and the y offset is 0.
            Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)
        } else source
        val file = createImageFile(this)
        // PNG is lossless, so the quality of 100 has no effect; use closes the file stream after
        // writing.
        file.outputStream().use { cropped.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // "data" holds a file: Uri string built from the path, not a content Uri, and "file" holds
        // the absolute path.
        setResult(Activity.RESULT_OK, Intent().putExtra("data", Uri.fromFile(file).toString()).putExtra("file", file.absolutePath))
        finish()
    }

    companion object {
        private const val EXTRA_URI = "uri"
        private const val EXTRA_SQUARE = "square"

        @JvmStatic
        fun createIntent(activity: Activity, uri: Uri, square: Boolean): Intent =
            Intent(activity, CropActivity::class.java).putExtra(EXTRA_URI, uri).putExtra(EXTRA_SQUARE, square)

        /** A new empty file in the app's cache. */
        @JvmStatic
        fun createImageFile(context: Context): File {
            val dir = File(context.cacheDir, "images").apply { mkdirs() }
            // createTempFile puts random digits between prefix and suffix, so two files made in
            // the same millisecond still get distinct names. The mkdirs call above creates the
            // images folder on first use.
            return File.createTempFile("IMG_${System.currentTimeMillis()}_", ".png", dir)
        }

        /**
         * Each call creates a new empty file under cache/images and returns its FileProvider Uri
         * with the authority packageName + ".fileprovider". getUriForFile throws
         * IllegalArgumentException when no provider with that authority covers the folder.
         */
        @JvmStatic
        fun createImageUri(context: Context): Uri? = createCameraUri(context)

        /** A new image file that the camera app may write, shared through the app's FileProvider. */
        @JvmStatic
        fun createCameraUri(context: Context): Uri? =
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", createImageFile(context))
    }
}
