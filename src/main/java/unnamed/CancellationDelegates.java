package unnamed;

import java.util.concurrent.CancellationException;

/**
 * Static pass-throughs to JobFunctions. The Default variants forward mask and marker unchanged and
 * add no checks of their own.
 */
public final class CancellationDelegates {
    public static final ChildJob newJob(ParentJob parent) {
        return JobFunctions.newJob(parent);
    }

    public static ChildJob newJobDefault(ParentJob parent, int mask, Object marker) {
        return JobFunctions.newJobDefault(parent, mask, marker);
    }

    public static final void cancel(JobContext context, CancellationException cause) {
        JobFunctions.cancel(context, cause);
    }

    public static void cancelDefault(JobContext context, CancellationException cause, int mask, Object marker) {
        JobFunctions.cancelDefault(context, cause, mask, marker);
    }
}
