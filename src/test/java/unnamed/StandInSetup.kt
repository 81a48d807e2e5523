package unnamed

import android.content.Context
import com.ralvalix.pegasus.App
import stubs.backend.BackendStandIn

/**
 * Points the app at the backend stand-in as a device's settings would: the remote-config host and
 * the servers the store keeps for fleet "coastcab". Returns the repository of the app's graph.
 */
fun pointAppAt(backend: BackendStandIn, context: Context): AppRepository {
    context.getSharedPreferences("QUp", Context.MODE_PRIVATE).edit().putString("configServer", backend.url).commit()
    val repo = App.get(context).component.repository()
    repo.saveServerConfig(backend.url, "local", "coastcab", "US", QueryBuilder.clientId("coastcab"), "", backend.url, backend.url)
    return repo
}
