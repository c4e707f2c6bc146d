/*
 * Answers a rights-management consent request by accepting every service URL consent and every
 * document tracking consent, then submitting the whole collection back. Consents of other types
 * are submitted without a result being set.
 */
package unnamed;

import com.microsoft.rightsmanagement.Consent;
import com.microsoft.rightsmanagement.ConsentCallback;
import com.microsoft.rightsmanagement.ConsentCompletionCallback;
import com.microsoft.rightsmanagement.ConsentResult;
import com.microsoft.rightsmanagement.ConsentType;
import com.microsoft.rightsmanagement.exceptions.ProtectionException;

import java.util.Collection;
import java.util.Iterator;

public class ConsentAcceptor implements ConsentCallback {
    public static final String TAG;

    static {
        TAG = "pj0";
    }

    @Override
    public void consents(Collection<Consent> consents, ConsentCompletionCallback callback) {
        FileLogger.logInfo(TAG, "Accepting all consents");
        Iterator it = consents.iterator();
        while (it.hasNext()) {
            Consent consent = (Consent) it.next();
            if (consent.getConsentType() == ConsentType.SERVICE_URL_CONSENT || consent.getConsentType() == ConsentType.DOCUMENT_TRACKING_CONSENT) {
                // The same new ConsentResult value is set on each matching consent.
                consent.setConsentResult(new ConsentResult(true, false, null));
            }
        }
        try {
            // A failed submission is only logged and is not retried.
            callback.submitConsentsWithConsentResults(consents);
        } catch (ProtectionException e) {
            FileLogger.logError(TAG, e);
        }
    }
}
