/*
 * Shared singleton no-argument callback that does nothing and returns Unit, for rows needing no
 * action.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class NoOpAction implements Function0<Unit> {
   public static final NoOpAction INSTANCE = new NoOpAction();

    @Override
    public Unit invoke() {
        invokeNoOp();
        return Unit.INSTANCE;
    }

    public final void invokeNoOp() {
    }
}
