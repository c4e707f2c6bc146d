/*
 * Immutable value describing a resumed continuation: its result, an optional cancel handler, an
 * optional cancellation callback, an opaque idempotency token and an optional cancellation cause.
 * copy and copyWithDefaults build altered instances, and the bitmask constructor fills omitted
 * arguments with null. invokeHandlers runs both callbacks with one cause through a
 * CallbackInvoker. equals, hashCode and toString all cover the same five fields, so instances with
 * equal fields compare and hash alike.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CompletedContinuation {
    public final Object result;
    public final CancelHandler cancelHandler;
    public final ValueTransform<Throwable, Unit> onCancellation;
    /**
     * Opaque token: this class stores, compares and prints it but never interprets it.
     */
    public final Object idempotentResume;
    /**
     * A null value means no cancellation has been recorded, which is exactly what hasCancelCause
     * tests.
     */
    public final Throwable cancelCause;

    public CompletedContinuation(Object result,
                                 CancelHandler cancelHandler,
                                 ValueTransform<? super Throwable, Unit> onCancellation,
                                 Object idempotentResume,
                                 Throwable cancelCause) {
        this.result = result;
        this.cancelHandler = cancelHandler;
        // The cast only narrows the generic parameter, which is erased, so it performs no runtime
        // check; invokeHandlers only ever passes a Throwable to this callback.
        this.onCancellation = (ValueTransform<Throwable, Unit>) onCancellation;
        this.idempotentResume = idempotentResume;
        this.cancelCause = cancelCause;
    }

    /**
     * Each set bit in i keeps the existing field instead of the passed argument: 1 result, 2
     * cancelHandler, 4 onCancellation, 8 idempotentResume, 16 cancelCause. For example, i = 15
     * keeps the first four fields and takes cancelCause from the argument, so the call records a
     * cause on an otherwise unchanged copy.
     */
    public static CompletedContinuation copyWithDefaults(CompletedContinuation completedContinuation, Object result, CancelHandler cancelHandler, ValueTransform onCancellation, Object idempotentResume, Throwable cancelCause, int i, Object object) {
        if ((i & 1) != 0) {
            result = completedContinuation.result;
        }
        if ((i & 2) != 0) {
            cancelHandler = completedContinuation.cancelHandler;
        }
        if ((i & 4) != 0) {
            onCancellation = completedContinuation.onCancellation;
        }
        if ((i & 8) != 0) {
            idempotentResume = completedContinuation.idempotentResume;
        }
        if ((i & 16) != 0) {
            cancelCause = completedContinuation.cancelCause;
        }
        return completedContinuation.copy(result, cancelHandler, onCancellation, idempotentResume, cancelCause);
    }

    
    /**
     * Always returns a new instance, even when every argument equals the current field.
     */
    public final CompletedContinuation copy(Object result, CancelHandler cancelHandler, ValueTransform<? super Throwable, Unit> onCancellation, Object idempotentResume, Throwable cancelCause) {
        return new CompletedContinuation(result, cancelHandler, onCancellation, idempotentResume, cancelCause);
    }

    
    public final boolean hasCancelCause() {
        return this.cancelCause != null;
    }

    /**
     * Calls cancelHandler first and onCancellation second, each only when non-null. Both receive
     * the same cause.
     */
    public final void invokeHandlers(CallbackInvoker<?> callbackInvoker, Throwable cause) {
        CancelHandler cancelHandler = this.cancelHandler;
        if (cancelHandler != null) {
            callbackInvoker.callCancelHandler(cancelHandler, cause);
        }
        ValueTransform<Throwable, Unit> valueTransform = this.onCancellation;
        if (valueTransform != null) {
            callbackInvoker.callOnCancellation(valueTransform, cause);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CompletedContinuation)) {
            return false;
        }
        CompletedContinuation completedContinuation = (CompletedContinuation) obj;
        // Intrinsics.areEqual is null-safe: two nulls are equal, and one null against a non-null
        // value is not.
        if (!Intrinsics.areEqual(this.result, completedContinuation.result)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cancelHandler, completedContinuation.cancelHandler)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.onCancellation, completedContinuation.onCancellation)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.idempotentResume, completedContinuation.idempotentResume)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.cancelCause, completedContinuation.cancelCause)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        Object result = this.result;
        // Standard 31-multiplier accumulation in field order, with null fields contributing 0,
        // which keeps hashCode consistent with equals.
        int hashCode = (result == null ? 0 : result.hashCode()) * 31;
        CancelHandler cancelHandler = this.cancelHandler;
        int hashCode2 = (hashCode + (cancelHandler == null ? 0 : cancelHandler.hashCode())) * 31;
        ValueTransform<Throwable, Unit> valueTransform = this.onCancellation;
        int hashCode3 = (hashCode2 + (valueTransform == null ? 0 : valueTransform.hashCode())) * 31;
        Object idempotentResume = this.idempotentResume;
        int hashCode4 = (hashCode3 + (idempotentResume == null ? 0 : idempotentResume.hashCode())) * 31;
        Throwable cancelCause = this.cancelCause;
        return hashCode4 + (cancelCause != null ? cancelCause.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "CompletedContinuation(result=" + this.result + ", cancelHandler=" + this.cancelHandler + ", onCancellation=" + this.onCancellation + ", idempotentResume=" + this.idempotentResume + ", cancelCause=" + this.cancelCause + ')';
    }

    
    /**
     * Bits 2, 4, 8 and 16 of i replace the matching argument with null, while bit 1 is ignored, so
     * result is always taken as passed. For example, i = 30 keeps only result and leaves the other
     * four fields null.
     */
    public CompletedContinuation(Object result, CancelHandler cancelHandler, ValueTransform valueTransform, Object idempotentResume, Throwable cancelCause, int i, DefaultConstructorMarker constructorMarker) {
        this(result, (i & 2) != 0 ? null : cancelHandler, (i & 4) != 0 ? null : valueTransform, (i & 8) != 0 ? null : idempotentResume, (i & 16) != 0 ? null : cancelCause);
    }
}
