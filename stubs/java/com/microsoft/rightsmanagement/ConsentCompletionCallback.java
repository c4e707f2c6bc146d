/*
 * Stands in for the RMS SDK's consent completion callback (com.microsoft.rightsmanagement, not served anywhere): takes
 * the consents back with the results the app set on them.
 */
package com.microsoft.rightsmanagement;

import com.microsoft.rightsmanagement.exceptions.ProtectionException;

import java.util.Collection;

public interface ConsentCompletionCallback {

    void submitConsentsWithConsentResults(Collection<Consent> consents) throws ProtectionException;
}
