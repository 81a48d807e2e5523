/*
 * Turns a server path into a full URL and hands the decoded bitmap to a callback through Glide.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget

/** Loads the images the server keeps (avatars, vehicles, payment icons): a path is read on baseUrl. */
class ImageLoader(val baseUrl: String) {

    /**
     * An http or https URL passes through unchanged; otherwise exactly one slash joins the two
     * parts. For example, baseUrl "base/" and path "/a.png" give "base/a.png".
     */
    fun urlOf(path: String): String =
        if (path.startsWith("http://") || path.startsWith("https://")) path else baseUrl.trimEnd('/') + "/" + path.trimStart('/')

    /** The bitmap at path, or null when it fails. */
    fun load(context: Context, path: String, callback: (Bitmap?) -> Unit) {
        // The request is tied to the application context, not to a screen, and the callback runs
        // once: with the bitmap on success or with null on failure.
        Glide.with(context.applicationContext).load(urlOf(path)).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) = callback(resource)
            override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) = callback(null)
        })
    }
}
