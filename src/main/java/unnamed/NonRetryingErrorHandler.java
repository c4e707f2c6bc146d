/*
 * Coroutine job that ignores child failures: childCancelled returns false, so a failing child does
 * not cancel this job.
 */
package unnamed;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobImpl;

public final class NonRetryingErrorHandler extends JobImpl {
    public NonRetryingErrorHandler(Job d) {
        super(d);
    }

    @Override
    public boolean childCancelled(Throwable error) {
        return false;
    }
}
