/*
 * Stands in for the RMS SDK's token answer interface (com.microsoft.rightsmanagement, not served anywhere): the app
 * hands the SDK an access token, or tells it the user cancelled or the token could not be had.
 */
package com.microsoft.rightsmanagement;

public interface AuthenticationCompletionCallback {

    void onSuccess(String accessToken);

    void onCancel();

    void onFailure();
}
