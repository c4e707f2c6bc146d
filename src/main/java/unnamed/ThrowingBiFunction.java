package unnamed;

import java.io.IOException;

/**
 * A two-argument function that may fail with an IOException.
 */
public interface ThrowingBiFunction<T, U, R> {

    R apply(T t, U u) throws IOException;
}
