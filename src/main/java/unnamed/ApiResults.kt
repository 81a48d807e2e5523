/*
 * Wraps request results and backend refusals, and provides a coroutine launcher that drops
 * failures. ApiException.from turns a Retrofit HttpException into an ApiException that keeps it as
 * cause, and CoroutineScope.call unwraps that cause again.
 */
package unnamed

import com.google.gson.JsonParser
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** A result with its data (RemoteDataSource builds it as an ApiResult). */
open class ApiResponse<T>(private val data: T?) {
    fun getData(): T? = data

    /** The backend's returnCode when the reply carries one (replies without data, such as skip-remind). */
    private val returnCode: Int? = null

    /** Done: returnCode 200, or (without one) data came back. */
    val isSuccessful: Boolean get() = returnCode?.let { it == 200 } ?: (data != null)
}

class ApiResult<T>(data: T?) : ApiResponse<T>(data) {
    companion object {
        @JvmStatic
        fun <T> success(data: T?): ApiResult<T> = ApiResult(data)
    }
}

/**
 * A refusal from the backend. code is the backend's reason ("EXISTED_PHONE", "FLEET_NOT_FOUND"...),
 * error the OAuth-style error ("invalid_request" means the token must be refreshed), status the HTTP
 * status (0 for socket replies).
 */
class ApiException(val code: String?, val error: String?, message: String?, val status: Int = 0) : Exception(message ?: code ?: error) {
    companion object {
        /** Reads the JSON error body {code, error, message}; a body that is not JSON keeps only the status. */
        @JvmStatic
        fun from(e: HttpException): Throwable {
            // Reading the error body can fail with IOException; the body then counts as missing.
            val body = try { e.response()?.errorBody()?.string() } catch (io: java.io.IOException) { null }
            // JsonParser throws a RuntimeException subclass on text that is not JSON. That, or
            // JSON that is not an object, leaves json null.
            val json = try { body?.let { JsonParser.parseString(it) }?.takeIf { it.isJsonObject }?.asJsonObject } catch (x: RuntimeException) { null }
            // Only primitive members are read, as strings. An object, an array or a JSON null
            // under that name gives null.
            fun field(name: String) = json?.get(name)?.takeIf { it.isJsonPrimitive }?.asString
            // Each missing field has a fallback: a 404 with an HTML body gives code "404", error
            // null, the HTTP status message as message, and status 404. initCause keeps the
            // HttpException reachable.
            return ApiException(field("code") ?: e.code().toString(), field("error"), field("message") ?: e.message(), e.code()).apply { initCause(e) }
        }
    }
}

/** Runs block in this scope (after onStart) and hands its result to onSuccess; a failure is dropped (the callers retry later). */
fun <T> CoroutineScope.launchRequest(block: suspend () -> T, onSuccess: (T) -> Unit = {}, onStart: () -> Unit = {}): Job = launch {
    onStart()
    // Only Exceptions are caught. Cancellation is rethrown, any other Exception ends the coroutine
    // without calling onSuccess, and an Error still propagates.
    val result = try { block() } catch (e: Exception) { if (e is kotlinx.coroutines.CancellationException) throw e; return@launch }
    onSuccess(result)
}
