/*
 * Wraps a Stream so each element can be passed to an IOException-throwing consumer, with failures
 * gathered instead of stopping the traversal. After every element has been visited, the gathered
 * exceptions are thrown together as one IOExceptionList.
 */
package unnamed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiFunction;
import java.util.stream.Stream;

import org.apache.commons.io.IOExceptionList;
import org.apache.commons.io.function.IOConsumer;

public interface FailableStream<T> extends CloseableStream<T, FailableStream<T>, Stream<T>>
{
    /**
     * Runs the consumer on one element using state carried across calls: the reference holds the
     * error list, made on demand, and the counter holds the element's zero-based position.
     */
    static void acceptCollecting(final IOConsumer throwingConsumer, final AtomicReference atomicReference, final BiFunction biFunction, final AtomicInteger atomicInteger, final Object o) {
        try {
            throwingConsumer.accept(o);
        }
        catch (IOException ex) {
            // The list is made on the first failure only, so a run with no failures leaves the
            // reference null.
            if (atomicReference.get() == null) {
                atomicReference.set(new ArrayList<IOException>());
            }
            // A failure is recorded only when a mapping function is given. That function turns the
            // position and exception into the exception that is stored, so a failure on the third
            // element is passed index 2.
            if (biFunction != null) {
                ((List) atomicReference.get()).add((IOException) biFunction.apply(atomicInteger.get(), ex));
            }
        }
        // Counted after success and failure alike, so the index stays aligned with the element's
        // position.
        atomicInteger.incrementAndGet();
    }
    
    static <T> FailableStream<T> empty() {
        return StreamFactory.wrap(Stream.empty());
    }
    
    static <T> FailableStream<T> wrap(final Stream<T> stream) {
        return StreamFactory.wrap(stream);
    }
    
    default void forEachCollectingErrors(final IOConsumer<T> throwingConsumer, final BiFunction<Integer, IOException, IOException> biFunction) throws IOExceptionList {
        final AtomicReference atomicReference = new AtomicReference();
        final AtomicInteger atomicInteger = new AtomicInteger();
        final IOConsumer consumer = ConsumerWrapper.wrap(throwingConsumer);
        ((Stream) this.getStream()).forEach(obj -> acceptCollecting(consumer, atomicReference, biFunction, atomicInteger, obj));
        // Throws an IOExceptionList only when the collected list holds at least one exception; a
        // null or empty list lets the call return normally.
        IOExceptionList.checkEmpty((List) atomicReference.get(), null);
    }
}
