package unnamed

import android.graphics.Bitmap
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import com.bumptech.glide.BitmapTypeRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/*
 * Glide 3 under the short names the code calls it by: uz is Glide (w = with), then load (t),
 * asBitmap (O), listener (G) and into (m); i60 is its RequestListener (a = onException,
 * b = onResourceReady) and b70 its Target.
 */

typealias b70<R> = Target<R>

interface i60<T, R> {
    fun a(e: Exception, model: T, target: b70<R>, isFirstResource: Boolean): Boolean
    fun b(resource: R, model: T, target: b70<R>, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean
}

object uz {
    @JvmStatic
    fun w(activity: FragmentActivity?): GlideRequests = GlideRequests(Glide.with(activity))
}

class GlideRequests(private val manager: RequestManager) {
    fun t(url: String?): GlideLoad = GlideLoad(manager.load(url))
}

class GlideLoad(private val request: com.bumptech.glide.DrawableTypeRequest<String>) {
    fun O(): GlideBitmapLoad = GlideBitmapLoad(request.asBitmap())
}

class GlideBitmapLoad(private val request: BitmapTypeRequest<String>) {
    /** Glide reports a failure with no exception at times: the listener gets one all the same. */
    fun G(listener: i60<String, Bitmap>): GlideBitmapLoad = apply {
        request.listener(object : RequestListener<String, Bitmap> {
            override fun onException(e: Exception?, model: String, target: Target<Bitmap>, isFirstResource: Boolean) =
                listener.a(e ?: IllegalStateException("load failed: $model"), model, target, isFirstResource)

            override fun onResourceReady(resource: Bitmap, model: String, target: Target<Bitmap>, isFromMemoryCache: Boolean, isFirstResource: Boolean) =
                listener.b(resource, model, target, isFromMemoryCache, isFirstResource)
        })
    }

    fun m(view: ImageView) = request.into(view)
}
