/*
 * Turns a JCA signature algorithm name such as SHA256withRSA into a RequestSigner. The part before
 * WITH is normalised and looked up as a digest identifier, and the part after it picks the
 * signature algorithm identifier. A Signature is then created and initialised with the private
 * key. setSubject, if called, fixes the JCA provider passed to Signature.getInstance, and each
 * failure is reported as ResolveException.
 */
package unnamed;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Locale;

/**
 * Builds a signer for a JCA signature algorithm of the form DIGESTwithKEY (RSA or ECDSA),
 * optionally pinned to a JCA provider.
 */
public class RequestSignerBuilder {

    public static final ObjectIdentifier EC_PUBLIC_KEY = new ObjectIdentifier("1.2.840.10045.2.1");

    public final String algorithm;
    public String provider;

    public RequestSignerBuilder(String algorithm) {
        this.algorithm = algorithm;
    }

    public RequestSignerBuilder setSubject(String provider) {
        this.provider = provider;
        return this;
    }

    public RequestSigner build(PrivateKey privateKey) throws ResolveException {
        try {
            // Upper-casing with Locale.ROOT makes matching independent of case and of the device
            // locale, while the name as given is still what Signature.getInstance receives.
            String upper = algorithm.toUpperCase(Locale.ROOT);
            int with = upper.indexOf("WITH");
            if (with < 0) {
                throw new ResolveException("unknown signature algorithm " + algorithm);
            }
            String digest = upper.substring(0, with);
            // SHA256 becomes SHA-256 and SHA1 becomes SHA-1; a name already in SHA- form is left
            // alone.
            if (digest.startsWith("SHA") && !digest.startsWith("SHA-")) {
                digest = "SHA-" + digest.substring(3);
            }
            // A bare SHA before WITH becomes SHA- above and is mapped to SHA-1 here.
            if (digest.equals("SHA-1") || digest.equals("SHA-")) {
                digest = "SHA-1";
            }
            ObjectIdentifier digestOid = (ObjectIdentifier) OidMappings.digestNameOids.get(digest);
            if (digestOid == null) {
                throw new ResolveException("unknown digest in " + algorithm);
            }
            // WITH is four characters long, so SHA256WITHRSA gives RSA here; only RSA and ECDSA
            // are accepted below.
            String keyAlgorithm = upper.substring(with + 4);
            ClientSession signatureAlgorithm;
            if (keyAlgorithm.equals("RSA")) {
                // RSA uses the pkcs1Arc1 identifier with a DER NULL parameter, while ECDSA uses
                // the EC public key identifier with no parameter.
                signatureAlgorithm = new ClientSession(PkcsOids.pkcs1Arc1, DerNull.EMPTY);
            } else if (keyAlgorithm.equals("ECDSA")) {
                signatureAlgorithm = new ClientSession(EC_PUBLIC_KEY);
            } else {
                throw new ResolveException("unknown key algorithm in " + algorithm);
            }
            Signature signature = provider == null ? Signature.getInstance(algorithm) : Signature.getInstance(algorithm, provider);
            signature.initSign(privateKey);
            return new RequestSigner(signature, new ClientSession(digestOid, DerNull.EMPTY), signatureAlgorithm);
        } catch (GeneralSecurityException e) {
            throw new ResolveException("cannot create signer: " + e.getMessage(), e);
        }
    }
}
