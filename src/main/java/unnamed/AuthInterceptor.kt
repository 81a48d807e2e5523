/*
 * Adds a bearer token to outgoing OkHttp requests. A request that already carries Authorization
 * passes on unchanged. With no token from either source, the request is sent as it came.
 */
package unnamed

import com.google.gson.JsonParser
import javax.inject.Provider
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Signs each HTTP call with the freshest token: the OAuth token that refreshToken saved in the store,
 * else the token of the signed-in socket. Calls to /oauth/ go unsigned (they are how a token is had).
 */
class AuthInterceptor(private val store: Provider<AppDataStore>, private val socket: Provider<JsonRequester>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header("Authorization") != null || request.url.encodedPath.startsWith("/oauth/")) return chain.proceed(request)
        val token = savedToken() ?: socket.get().getToken() ?: return chain.proceed(request)
        return chain.proceed(request.newBuilder().header("Authorization", "Bearer $token").build())
    }

    /**
     * Parses the stored fleet JSON and reads its access_token. A missing row or key gives null.
     * Any parse or cast failure is caught as a RuntimeException and also gives null, so intercept
     * falls back to the socket's token.
     */
    private fun savedToken(): String? = try {
        FleetDao.getFleetItem(store.get().getDatabase())?.let { JsonParser.parseString(it).asJsonObject.get("access_token")?.asString }
    } catch (e: RuntimeException) {
        null
    }
}
