package unnamed;

import kotlin.Unit;

/**
 * Calls a cancelled continuation's handlers, reporting what they throw instead of passing it on.
 */
public interface CallbackInvoker<T> {

    void callCancelHandler(CancelHandler handler, Throwable cause);

    void callOnCancellation(ValueTransform<? super Throwable, Unit> onCancellation, Throwable cause);
}
