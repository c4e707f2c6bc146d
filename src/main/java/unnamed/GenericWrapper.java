package unnamed;

import kotlin.coroutines.Continuation;
import kotlinx.coroutines.selects.SelectClause1;

import kotlinx.coroutines.Deferred;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.AbstractCoroutine;

/**
 * A node that exposes its result through {@link #getCompleted()}.
 *
 * @param <T> The given return type
 */
public class GenericWrapper<T> extends AbstractCoroutine<T> implements Deferred<T> {

    public GenericWrapper(final CoroutineContext function, boolean emitToFinal) {
        super(function, true, emitToFinal);
    }

    /**
     * Returns the result held by this node.
     *
     * @return The result of the generic wrapper
     */
    @Override
    public T getCompleted() {
        // The cast is unchecked, so a stored value of another type fails only where the caller
        // uses it as T.
        return (T) getCompletedInternal$kotlinx_coroutines_core();
    }


    /**
     * Suspends until this node completes, then gives its result or throws its failure.
     */
    @Override
    public Object await(Continuation<? super T> continuation) {
        return awaitInternal((Continuation<Object>) continuation);
    }

    @Override
    public SelectClause1<T> getOnAwait() {
        return (SelectClause1<T>) getOnAwaitInternal();
    }
}
