/*
 * CancellationException subclass that sets no message or cause of its own.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class OperationCancelledException extends CancellationException {
    public OperationCancelledException() {
    }
}
