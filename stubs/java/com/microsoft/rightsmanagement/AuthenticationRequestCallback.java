/*
 * Stands in for the RMS SDK's token request interface (com.microsoft.rightsmanagement, not served anywhere): the SDK
 * asks the app for an access token for the resource and user named in the map, and is answered through the
 * completion callback.
 */
package com.microsoft.rightsmanagement;

import java.util.Map;

public interface AuthenticationRequestCallback {

    void getToken(Map<String, String> authenticationParameters, AuthenticationCompletionCallback completionCallback);
}
