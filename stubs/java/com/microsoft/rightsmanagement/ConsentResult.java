/*
 * Stands in for the RMS SDK's consent result (com.microsoft.rightsmanagement, not served anywhere): whether the consent
 * was accepted, whether to ask again, and the URLs it covers (null: those of the request).
 */
package com.microsoft.rightsmanagement;

import java.util.Collection;

public class ConsentResult {

    private final boolean accepted;
    private final boolean showAgain;
    private final Collection<String> urls;

    public ConsentResult(boolean accepted, boolean showAgain, Collection<String> urls) {
        this.accepted = accepted;
        this.showAgain = showAgain;
        this.urls = urls;
    }
}
