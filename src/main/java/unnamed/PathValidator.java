/*
 * Runs one PKIX validation of a certificate path and keeps a message list for each entry. validate
 * must run before the getters, which return null until then, and each call replaces all three
 * results. On success each certificate gets a not-revoked note when revocation checking is on. On
 * failure one error is recorded, placed by the failing certificate's index, and keyOf turns the
 * exception's reason into a message key.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.CertPathValidatorException;
import java.security.cert.PKIXParameters;
import java.security.cert.PKIXReason;
import java.util.ArrayList;
import java.util.List;

/**
 * Reviews a certificate path with the platform's PKIX validator and reports the outcome as
 * messages: index 0 for the path, index i + 1 for the i-th certificate.
 */
public class PathValidator {

    public static final String RESOURCE = "unnamed.CertPathReviewerMessages";

    public List[] errors;
    public List[] notifications;
    public boolean validPath;

    public void validate(CertPath certPath, PKIXParameters parameters) {
        int size = certPath.getCertificates().size();
        // One slot more than the certificates, so a path with 3 certificates gets slots 0 to 3.
        errors = new List[size + 1];
        notifications = new List[size + 1];
        for (int i = 0; i <= size; i++) {
            errors[i] = new ArrayList();
            notifications[i] = new ArrayList();
        }
        try {
            CertPathValidator.getInstance("PKIX").validate(certPath, parameters);
            validPath = true;
            if (parameters.isRevocationEnabled()) {
                // Starts at 1 so only the certificate slots get the note, not the path slot at 0.
                for (int i = 1; i <= size; i++) {
                    notifications[i].add(new LocalizableMessage(RESOURCE, "CertPathReviewer.notRevoked"));
                }
            }
        } catch (CertPathValidatorException e) {
            validPath = false;
            // getIndex is -1 when no certificate is named, and any index outside 0 to size-1 falls
            // back to the path slot. Example: a failure at index 1 of 3 certificates goes to
            // errors[2].
            int index = e.getIndex() >= 0 && e.getIndex() < size ? e.getIndex() + 1 : 0;
            errors[index].add(new LocalizableMessage(RESOURCE, keyOf(e), new Object[] {e.getMessage()}));
        } catch (GeneralSecurityException e) {
            validPath = false;
            errors[0].add(new LocalizableMessage(RESOURCE, "CertPathReviewer.certPathCheckError", new Object[] {e.getMessage()}));
        }
    }

    /**
     * Any reason not listed here, null included, gives the generic invalid-path key.
     */
    public static String keyOf(CertPathValidatorException e) {
        CertPathValidatorException.Reason reason = e.getReason();
        if (reason == CertPathValidatorException.BasicReason.REVOKED) {
            return "CertPathReviewer.certRevoked";
        }
        if (reason == CertPathValidatorException.BasicReason.UNDETERMINED_REVOCATION_STATUS) {
            return "CertPathReviewer.noValidCrlFound";
        }
        if (reason == CertPathValidatorException.BasicReason.EXPIRED) {
            return "CertPathReviewer.certificateExpired";
        }
        if (reason == CertPathValidatorException.BasicReason.NOT_YET_VALID) {
            return "CertPathReviewer.certificateNotYetValid";
        }
        if (reason == CertPathValidatorException.BasicReason.INVALID_SIGNATURE) {
            return "CertPathReviewer.signatureNotVerified";
        }
        if (reason == PKIXReason.NO_TRUST_ANCHOR) {
            return "CertPathReviewer.noTrustAnchorFound";
        }
        return "CertPathReviewer.certPathInvalid";
    }

    public List[] getErrors() {
        return errors;
    }

    public List[] getNotifications() {
        return notifications;
    }

    /**
     * True when the path validated up to a trust anchor.
     */
    public boolean isTrustedChain() {
        return validPath;
    }
}
