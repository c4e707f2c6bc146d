/*
 * Gathers one Status and message per ApiKey until the pending count reaches zero, then completes
 * the task: with an exception wrapping all statuses if any failed, otherwise with the message map.
 */
package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.common.api.Status;
import androidx.collection.ArrayMap;
import com.google.android.gms.common.api.internal.ApiKey;

import java.util.Map;
import java.util.Set;

public final class ResultCollector {
    public boolean hasFailure;
    public int pending;
    public ArrayMap<ApiKey<?>, String> errors;
    public ArrayMap<ApiKey<?>, Status> results;
    public TaskCompletionSource<Map<ApiKey<?>, String>> callback;

    public final Set<ApiKey<?>> keys() {
        return this.results.keySet();
    }

    public final void addResult(ApiKey<?> key, Status status, String message) {
        this.results.put(key, status);
        this.errors.put(key, message);
        // The maps and callback must be assigned and pending set to the expected count first; each
        // call decrements once, even for a repeated key, and only reaching exactly zero completes
        // the task.
        this.pending--;
        if (!status.isSuccess()) {
            this.hasFailure = true;
        }
        if (this.pending == 0) {
            if (this.hasFailure) {
                this.callback.setException(new ApiAvailabilityException(this.results));
            } else {
                this.callback.setResult(this.errors);
            }
        }
    }
}
