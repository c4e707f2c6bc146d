package unnamed;

import android.content.Context;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.GoogleApiManager;

/**
 * Shared sign-out and revoke-access logic.
 */
public final class GoogleSignInHelper {

    public static final TagLogger log = new TagLogger("GoogleSignInCommon");

    /**
     * Signs out after clearing the locally stored sign-in state.
     * @param googleSignInOptions the api to be used while signing out.
     * @param context the context
     * @param fetchResult if true, an already completed result is returned instead of calling the api
     *
     * @return the pending sign-out result
     */
    public static PendingResult signOut(final GoogleApiClient googleSignInOptions, final Context context, boolean fetchResult) {
        log.write("Signing out");
        // State is cleared before either branch, so it is gone whatever the returned result later
        // reports.
        clearState(context);

        if (fetchResult) {
            return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, googleSignInOptions);
        } else {
            return googleSignInOptions.execute(new SignOutCall(googleSignInOptions));
        }
    }

    /**
     * Revokes access after clearing the locally stored sign-in state.
     * @param apiClient the api to be used while revoking access
     * @param context the context
     * @param fetchResult if true, the revoke request is started directly for the stored account name
     *
     * @return the pending revoke-access result
     */
    public static PendingResult revokeAccess(final GoogleApiClient apiClient, final Context context, boolean fetchResult) {
        log.write("Revoking access");

        // Init it before clearing the state so that it safely grabs the selected account.
        final String currentAccountName = Storage.getInstance(context).getSavedRefreshToken();
        clearState(context);

        if (fetchResult) {
            // The name captured above stays valid here even though clearState has already emptied
            // the store.
            return RevokeAccessRequest.start(currentAccountName);
        } else {
            return apiClient.execute(new RevokeAccessCall(apiClient));
        }
    }

    /**
     * Clears the stored sign-in, then resets every instance from getAll, not only the one passed
     * in, then clears all sessions.
     */
    public static void clearState(Context context) {
        Storage.getInstance(context).clear();
        for (GoogleApiClient apiInstance : GoogleApiClient.getAllClients()) {
            apiInstance.maybeSignOut();
        }
        GoogleApiManager.reportSignOut();
    }
}
