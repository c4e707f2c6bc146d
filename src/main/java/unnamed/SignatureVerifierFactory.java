package unnamed;

import java.security.PublicKey;

/**
 * Builds signature verifiers for a signer's public key, optionally pinned to a JCA provider.
 */
public class SignatureVerifierFactory {

    public String provider;

    public SignatureVerifierFactory withProvider(String provider) {
        this.provider = provider;
        return this;
    }

    public Verifier create(PublicKey publicKey) {
        return new Verifier(publicKey, provider);
    }

    /**
     * The public key a signature is checked with, and the provider to check it with.
     */
    public static class Verifier {
        public final PublicKey publicKey;
        public final String provider;

        public Verifier(PublicKey publicKey, String provider) {
            this.publicKey = publicKey;
            this.provider = provider;
        }
    }
}
