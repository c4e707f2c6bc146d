/*
 * Wraps a Kotlin function as a cancel handler. cancel and invoke both pass the cause to it, and
 * invoke returns Unit.
 */
package unnamed;

import kotlinx.coroutines.DebugStringsKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class InvokeOnCancel extends CancelHandler {
    public final Function1<Throwable, Unit> onCancellation;

    public InvokeOnCancel(Function1<? super Throwable, Unit> onCancellation) {
        // Unchecked cast; a function that accepts a supertype of Throwable accepts any Throwable
        // cause.
        this.onCancellation = (Function1<Throwable, Unit>) onCancellation;
    }

    @Override
    public void cancel(Throwable cause) {
        onCancellation.invoke(cause);
    }

    @Override
    public Object invoke(Object cause) {
        cancel((Throwable) cause);
        return Unit.INSTANCE;
    }

    @Override
    public String toString() {
        return "InvokeOnCancel[" + DebugStringsKt.getClassSimpleName(this.onCancellation) + '@' + DebugStringsKt.getHexAddress(this) + ']';
    }
}
