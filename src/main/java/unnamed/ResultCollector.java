package unnamed;

import java.util.Map;
import java.util.Set;

public final class ResultCollector {
    public boolean hasFailure;
    public int pending;
    public CompactMap<ServiceKey<?>, String> errors;
    public CompactMap<ServiceKey<?>, Status2> results;
    public Deferred2<Map<ServiceKey<?>, String>> callback;

    public final Set<ServiceKey<?>> keys() {
        return this.results.keySet();
    }

    /**
     * Each call counts one key as done, so pending must start at the number of expected keys. The
     * callback completes only when pending reaches exactly 0.
     */
    public final void addResult(ServiceKey<?> key, Status2 status, String message) {
        this.results.put(key, status);
        this.errors.put(key, message);
        this.pending--;
        if (!status.isSuccess()) {
            this.hasFailure = true;
        }
        if (this.pending == 0) {
            if (this.hasFailure) {
                // A single failed status fails the whole batch, with every collected status
                // attached. With 3 keys and 1 failure, the exception comes after the third call.
                this.callback.setException(new ApiAvailabilityException(this.results));
            } else {
                this.callback.setResult(this.errors);
            }
        }
    }
}
