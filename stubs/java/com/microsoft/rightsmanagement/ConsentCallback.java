/*
 * Stands in for the RMS SDK's consent callback (com.microsoft.rightsmanagement, not served anywhere): the SDK hands the
 * app the consents a protection operation needs, and the app answers them through the completion callback.
 */
package com.microsoft.rightsmanagement;

import java.util.Collection;

public interface ConsentCallback {

    void consents(Collection<Consent> consents, ConsentCompletionCallback completionCallback);
}
