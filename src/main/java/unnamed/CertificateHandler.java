package unnamed;

import android.content.ContentValues;
import android.content.Context;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

/**
 * Records the user's (or the policy's) decision on an untrusted server certificate: status 1
 * accepted, 2 waiting for the user, 3 rejected. The trust managers read the decisions back
 * through Account2.CertStore.
 */
public enum CertificateHandler {
    INSTANCE;

    public void addCertificate(Context context, X509Certificate cert, int status) throws CertificateEncodingException {
        ContentValues cv = new ContentValues();
        cv.put("commonName", cert.getSubjectDN().getName());
        cv.put("certData", cert.getEncoded());
        cv.put("status", status);
        context.getContentResolver().insert(Account2.CertStore.CONTENT_URI, cv);
    }
}
