/*
 * Sends queries to repository.subscribe when subscribe is true, otherwise to unSubscribe.
 */
package unnamed

import org.json.JSONObject

suspend fun HomeViewModel.callSubscribe(subscribe: Boolean, queries: JSONObject): SubscribeResponse? {
    return if (subscribe) {
        repository.subscribe(queries)
    } else {
        repository.unSubscribe(queries)
    }
}
