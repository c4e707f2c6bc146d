package unnamed;

/**
 * A node that exposes its result through {@link #getResult()}.
 *
 * @param <T> The given return type
 */
public class GenericWrapper<T> extends AbstractGenericNode<T> implements Flow<T> {

    public GenericWrapper(final CompletableSink function, boolean emitToFinal) {
        super(function, true, emitToFinal);
    }

    /**
     * Returns the result held by this node.
     *
     * @return The result of the generic wrapper
     */
    @Override
    public T getResult() {
        // The cast is unchecked, so a stored value of another type fails only where the caller
        // uses it as T.
        return (T) getResultInternal();
    }

}
