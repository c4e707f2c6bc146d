package unnamed;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.common.internal.TelemetryData;

/**
 * Submits work described by a context and returns a Task with no result value.
 */
public interface Submitter {
    Task<Void> submit(final TelemetryData submitContext);
}
