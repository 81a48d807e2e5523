package unnamed

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * View helpers shared by the screens; Java calls them through ViewUtils, Kotlin as extensions.
 */
object ViewUtils {
    @JvmStatic
    fun show(view: View?) {
        view?.visible()
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.gone()
    }

    @JvmStatic
    fun visible(view: View?) = show(view)

    @JvmStatic
    fun gone(view: View?) = hide(view)

    /** Runs action with the clicked view; a null view is left alone. */
    @JvmStatic
    fun setOnClick(view: View?, action: (View) -> Unit) {
        view?.setOnClickListener { action(it) }
    }

    @JvmStatic
    fun setOnClickListener(view: View?, action: (View) -> Unit) = setOnClick(view, action)

    @JvmStatic
    fun onClick(view: View?, action: (View) -> Unit) = setOnClick(view, action)

    @JvmStatic
    fun setClickListener(view: View?, action: (View) -> Unit) = setOnClick(view, action)

    /** Runs the call; its result, or null when it fails. */
    suspend fun <T> awaitResponse(block: suspend () -> T): T? = try {
        block()
    } catch (e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        null
    }

    /** The query without its null values (a request carries no null). */
    @JvmStatic
    fun toParams(queries: HashMap<String, Any?>): HashMap<String, Any> {
        val params = HashMap<String, Any>()
        for ((key, value) in queries) if (value != null) params[key] = value
        return params
    }

    /** Runs request in scope and hands its result to onSuccess, or its failure to onError. */
    fun <T> launchSafely(scope: kotlinx.coroutines.CoroutineScope, request: suspend () -> T, onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) =
        scope.launch {
            val result = try {
                request()
            } catch (e: Throwable) {
                if (e is kotlinx.coroutines.CancellationException) throw e
                onError(e)
                return@launch
            }
            onSuccess(result)
        }

    /** Runs block in scope, hands its result to success; completed runs after either outcome. */
    fun <T> launchRequest(scope: kotlinx.coroutines.CoroutineScope, block: suspend () -> T, success: (T) -> Unit, completed: () -> Unit = {}) =
        scope.launch {
            try {
                success(block())
            } catch (e: Exception) {
                if (e is kotlinx.coroutines.CancellationException) throw e
            } finally {
                completed()
            }
        }

    /** Runs the call in scope; its result goes to success, a failure to onError (both may be left out). */
    fun <T> request(scope: CoroutineScope, block: suspend () -> T, success: (T) -> Unit = {}, onError: (Throwable) -> Unit = {}): Job =
        requestWithResult(scope, block, success, {}, onError)

    /** As request, and save keeps the result before success shows it. */
    fun <T> requestWithResult(scope: CoroutineScope, block: suspend () -> T, success: (T) -> Unit, save: (T) -> Unit,
                              onError: (Throwable) -> Unit): Job = scope.launch {
        val result = try {
            block()
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            onError(e)
            return@launch
        }
        save(result)
        success(result)
    }
}

/** Opens the url in the browser (or the app that handles it). */
fun createUrlIntent(url: String?, activity: FragmentActivity): Intent =
    Intent(Intent.ACTION_VIEW, Uri.parse(url.orEmpty()))

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun show(view: View?) = ViewUtils.show(view)

fun hide(view: View?) = ViewUtils.hide(view)

fun onClick(view: View?, action: () -> Unit) = ViewUtils.setOnClick(view) { action() }

@JvmName("onViewClick")
fun View.onClick(action: () -> Unit) = ViewUtils.setOnClick(this) { action() }
