/*
 * An InterruptedTransferException whose constructor only forwards the transferred byte count.
 */
package unnamed;

public class TimeoutException2 extends InterruptedTransferException {

    public TimeoutException2(final int bytesTransferred) {
        super(bytesTransferred);
    }

}
