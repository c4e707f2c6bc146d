package unnamed;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import java.util.concurrent.CancellationException;

/**
 * Static pass-throughs to JobKt. The Default variants forward mask and marker unchanged and
 * add no checks of their own.
 */
public final class CancellationDelegates {
    public static final CompletableJob newJob(Job parent) {
        return JobKt.Job(parent);
    }

    public static CompletableJob newJobDefault(Job parent, int mask, Object marker) {
        return JobKt.Job((mask & 1) != 0 ? null : parent);
    }

    public static final void cancel(CoroutineContext context, CancellationException cause) {
        JobKt.cancel(context, cause);
    }

    public static void cancelDefault(CoroutineContext context, CancellationException cause, int mask, Object marker) {
        JobKt.cancel(context, (mask & 1) != 0 ? null : cause);
    }
}
