/*
 * Builds a CompletableJob backed by NonRetryingErrorHandler, optionally without the given notifier
 * job.
 */
package unnamed;

import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;

public final class DispatcherFactory {

    public static final CompletableJob create(Job notifier) {
        return new NonRetryingErrorHandler(notifier);
    }

    public static CompletableJob createWithDefaults(
            Job notifier, int flags, Object unused) {
        // Bit 0 of flags selects null instead of notifier: flags 1 passes null, flags 2 passes
        // notifier, and the third argument is ignored.
        Job myNotifier = (flags & 1) != 0 ? null : notifier;
        return create(myNotifier);
    }

}
