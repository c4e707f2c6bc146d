/*
 * Stands in for the RMS SDK's consent types (com.microsoft.rightsmanagement, not served anywhere).
 */
package com.microsoft.rightsmanagement;

public enum ConsentType {
    SERVICE_URL_CONSENT,
    DOCUMENT_TRACKING_CONSENT
}
