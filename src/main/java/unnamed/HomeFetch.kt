package unnamed

import kotlin.jvm.internal.Ref

suspend fun HomeViewModel.fetchHome(homeId: Ref.ObjectRef<String>): HashMap<String, Any> {
    // homeId.element is read at call time, so the latest assigned id is sent.
    return repository.getHomeComponent(homeId.element, getCurrencyCode())
}
