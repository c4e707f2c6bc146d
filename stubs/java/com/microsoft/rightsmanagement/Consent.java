/*
 * Stands in for the RMS SDK's consent (com.microsoft.rightsmanagement, not served anywhere): what the user is asked to
 * agree to, and the answer the app sets.
 */
package com.microsoft.rightsmanagement;

public class Consent {

    private final ConsentType consentType;
    private ConsentResult consentResult;

    public Consent(ConsentType consentType) {
        this.consentType = consentType;
    }

    public ConsentType getConsentType() {
        return consentType;
    }

    public void setConsentResult(ConsentResult consentResult) {
        this.consentResult = consentResult;
    }
}
