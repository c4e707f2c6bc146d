package unnamed;

import java.util.concurrent.TimeUnit;

/**
 * A Future holding a compare result.
 */
public class CompareFuture extends ResponseFuture<CompareResult> {

    @Override
    public CompareResult get(long timeout, TimeUnit unit) throws InterruptedException {
        // Narrows the result type to CompareResult; waiting is inherited unchanged.
        return super.get(timeout, unit);
    }

    @Override
    public String toString() {
        return "CompareFuture" + super.toString();
    }

    /**
     * Creates a new instance of CompareFuture
     */
    protected CompareFuture() {
        // Protected, so only subclasses and same-package code can create one.
        super(null, 0);
    }

}
