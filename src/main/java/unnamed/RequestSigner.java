/*
 * Pairs an initialised JCA Signature with the digest and signature algorithm identifiers that
 * describe it, and signs given bytes with it.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.Signature;

/**
 * Signs with a private key: a JCA signature ("SHA256withRSA") with the digest and signature
 * algorithms it stands for in CMS.
 */
public class RequestSigner {

    public final Signature signature;
    public final ClientSession digestAlgorithm;
    public final ClientSession signatureAlgorithm;

    public RequestSigner(Signature signature, ClientSession digestAlgorithm, ClientSession signatureAlgorithm) {
        this.signature = signature;
        this.digestAlgorithm = digestAlgorithm;
        this.signatureAlgorithm = signatureAlgorithm;
    }

    public ClientSession getDigestAlgorithm() {
        return digestAlgorithm;
    }

    public ClientSession getAlgorithmIdentifier() {
        return signatureAlgorithm;
    }

    public byte[] sign(byte[] data) throws OperatorException {
        try {
            // Feeds the data and then signs; since sign() resets the Signature, each call covers
            // only the bytes passed to it. Security failures are rethrown as OperatorException.
            signature.update(data);
            return signature.sign();
        } catch (GeneralSecurityException e) {
            throw new OperatorException("exception calculating signature: " + e.getMessage(), e);
        }
    }
}
