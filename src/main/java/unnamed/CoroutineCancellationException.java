/*
 * Cancellation exception that carries a coroutine Job, which may be null, and can produce a copy
 * of itself for kotlinx coroutines.
 */
package unnamed;

import java.util.concurrent.CancellationException;

import kotlinx.coroutines.CopyableThrowable;
import kotlinx.coroutines.Job;

public final class CoroutineCancellationException extends CancellationException implements CopyableThrowable<CoroutineCancellationException> {
    public CoroutineCancellationException(String message, Job coroutine) {
        super(message);
        this.coroutine = coroutine;
    }

    public CoroutineCancellationException(String message) {
        this(message, null);
    }

    @Override
    public CoroutineCancellationException createCopy() {
        // A null message becomes an empty string in the copy, and the same Job is kept.
        CoroutineCancellationException exception =
                  new CoroutineCancellationException(getMessage() == null ? "" : getMessage(), coroutine);
                  // Chaining the original as the cause keeps its stack trace reachable from the
                  // copy.
                  exception.initCause(this);
                  return exception;
    }

    public final Job coroutine;
}
