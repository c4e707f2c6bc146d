package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * Runs when a continuation is cancelled. Invoked as a function with the cause.
 */
public abstract class CancelHandler implements Function1 {

    public abstract void cancel(Throwable cause);
}
