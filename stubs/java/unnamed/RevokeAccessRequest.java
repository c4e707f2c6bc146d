/*
 * Stands in for Google's token-revoke endpoint (https://accounts.google.com/o/oauth2/revoke), which can't be had
 * here. The request is not sent: it answers as a revoke the endpoint does not confirm, with an internal-error status,
 * so no access counts as revoked.
 */
package unnamed;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public final class RevokeAccessRequest {

    private RevokeAccessRequest() {
    }

    public static PendingResult<Status> start(String token) {
        return PendingResults.immediatePendingResult(Status.RESULT_INTERNAL_ERROR);
    }
}
