package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.internal.BasePendingResult;

/**
 * A specialization of BasePendingResult that directly returns Status as its Result.
 */
public class StatusPendingResult extends BasePendingResult {

    public StatusPendingResult(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }

    @Override
    public final Result createFailedResult(Status status) {
        // The failure Status is returned directly as the result, so callers see the failing status
        // itself.
        return status;
    }

}
