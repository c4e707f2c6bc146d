package unnamed;

import java.util.stream.BaseStream;

/**
 * A CloseableStream over the stream it is given: getStream hands back that same stream.
 *
 * @param <T> Type of object in the stream
 * @param <S> The implementing type
 * @param <B> Type of the underlying {@link BaseStream}
 */
public abstract class DelegatingStream<T, S extends CloseableStream<T, S, B>, B extends BaseStream<T, B>>
        implements CloseableStream<T, S, B> {

    public final B delegate;

    public DelegatingStream(final B delegate) {
        this.delegate = delegate;
    }

    @Override
    public B getStream() {
        return delegate;
    }
}
