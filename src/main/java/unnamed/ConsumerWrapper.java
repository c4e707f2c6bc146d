package unnamed;

import org.apache.commons.io.function.IOConsumer;

/**
 * Makes a consumer safe to call: a null consumer becomes one that does nothing.
 */
public final class ConsumerWrapper {

    public static <T> IOConsumer<T> wrap(final IOConsumer<T> consumer) {
        return consumer != null ? consumer : IOConsumer.noop();
    }
}
