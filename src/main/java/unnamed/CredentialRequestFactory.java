/*
 * Creates an Android GetCredentialRequest.Builder seeded with the given Bundle, for callers to
 * finish building.
 */
package unnamed;

import android.credentials.GetCredentialRequest;
import android.os.Bundle;

public final class CredentialRequestFactory {
    public static GetCredentialRequest.Builder toCredentialRequestBuilder(
            Bundle bundle) {
        return new GetCredentialRequest.Builder(bundle);
    }
}
