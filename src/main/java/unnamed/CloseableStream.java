package unnamed;

import java.io.Closeable;
import java.util.stream.BaseStream;

/**
 * Interface allowing using {@link java.util.stream.Stream} such that they can be closed after use.
 * @param <T> Type of object in stream to be closed
 * @param <S> The implementing type
 * @param <B> Type of the underlying {@link BaseStream}
 */
public interface CloseableStream<T, S extends CloseableStream<T, S, B>, B extends BaseStream<T, B>>
        extends Closeable {

    /**
     * Closes the underlying stream.
     */
    @Override
    default void close() {
        getStream().close();
    }

    /**
     * close() closes whatever this returns, so it should return the same stream each time. Closing
     * declares no IOException.
     */
    B getStream();
}
