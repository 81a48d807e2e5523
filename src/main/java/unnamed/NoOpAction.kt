package unnamed

import kotlin.jvm.functions.Function0

/**
 * Shared do-nothing callback for places that require a Function0 action.
 */
object NoOpAction : Function0<Unit> {
    override fun invoke() = Unit
}
