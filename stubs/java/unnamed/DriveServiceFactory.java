/*
 * Stands in for the Drive client library's service builder (see DriveService): it hands the sign-in state's
 * access token to the Drive stand-in. It refreshes no token.
 */
package unnamed;

import android.content.Context;

import net.openid.appauth.AuthState;

public class DriveServiceFactory {

    public DriveService create(Context context, AuthState authState) {
        return new DriveService(authState.getAccessToken());
    }
}
