/*
 * Keeps only the first outcome: whichever of close or setError runs first sets error and closed,
 * and later calls change nothing. A plain close records EmptyValue.EMPTY.
 */
package unnamed;

public class ErrorTrackingCloser implements FailableCloseable {

    public boolean closed;
    public Exception error;

    @Override
    public final void close() {
        if (!closed) {
            error = EmptyValue.EMPTY;
            closed = true;
        }
    }

    @Override
    public final void setError(Exception e) {
        if (!closed) {
            error = e;
            closed = true;
        }
    }

}
