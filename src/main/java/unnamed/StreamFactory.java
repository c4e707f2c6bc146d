/*
 * Wraps a Java stream as a FailableStream by delegation; wrap turns a null stream into an empty
 * FailableStream instead of throwing.
 */
package unnamed;

import java.util.stream.Stream;

public final class StreamFactory<T> extends DelegatingStream<T, FailableStream<T>, Stream<T>> implements FailableStream<T> {
    public StreamFactory(Stream<T> stream) {
        super(stream);
    }

    public static <T> FailableStream<T> wrap(Stream<T> stream) {
        if(stream != null) {
            return new StreamFactory<>(stream);
        }

        return FailableStream.empty();
    }
}
